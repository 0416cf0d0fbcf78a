/*
 * Checks that cache commands from another node reach this node's cache and that commands carrying
 * this node's own cid are ignored. Commands are built with command() and addressed either to
 * otherCid() or to cacheClient's cid. They are sent through the context's Redis publisher or
 * through an ActiveMQ publisher made by hand. Because delivery is asynchronous, each test
 * publishes a later command whose effect await() polls for, and then treats the commands before it
 * as handled.
 */
package com.solmeren.starter.plugins.cache;

import static org.assertj.core.api.Assertions.assertThat;

import com.solmeren.starter.AbstractServerTest;
import com.solmeren.starter.plugins.cache.amq.config.ActivemqConfig;
import com.solmeren.starter.plugins.cache.amq.pub.AmqStarterCachePubImpl;
import com.solmeren.starter.plugins.cache.common.IStarterCache;
import com.solmeren.starter.plugins.cache.common.config.StarterCacheConfig;
import com.solmeren.starter.plugins.cache.pubsub.common.CacheClient;
import com.solmeren.starter.plugins.cache.pubsub.common.Command;
import com.solmeren.starter.plugins.cache.pubsub.common.IStarterCachePub;
import com.solmeren.starter.plugins.cache.redis.pub.RedisStarterCachePubImpl;
import com.solmeren.starter.plugins.cache.redis.sub.RedisStarterCacheSubImpl;

import java.util.function.BooleanSupplier;

import javax.annotation.Resource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jms.core.JmsMessagingTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Cache commands between nodes: "another node" is a publisher built here around the program's classes, or a
 * command with another cid; the receiving node is the test context, with its subscribers and handler.
 */
class CachePubSubTest extends AbstractServerTest {

    @Resource
    private IStarterCachePub starterCachePub;
    @Resource
    private RedisStarterCacheSubImpl redisSub;
    @Resource
    private IStarterCache starterCache;
    @Resource
    private CacheClient cacheClient;
    @Resource
    private StarterCacheConfig cacheConfig;
    @Resource
    private JmsMessagingTemplate jmsMessagingTemplate;
    @Resource
    private ActivemqConfig activemqConfig;

    @BeforeEach
    void subscribed() throws InterruptedException {
        // Redis delivers a published message only to current subscribers, so waiting for the
        // subscription keeps early commands from being dropped unseen.
        await(redisSub::isSubscribed);
    }

    @Test
    void redisCommandsOfAnotherNodeDropKeyAndType() throws InterruptedException {
        assertThat(starterCachePub).isInstanceOf(RedisStarterCachePubImpl.class);
        starterCache.put("RedisKeyProbe", "a", "1");
        starterCache.put("RedisKeyProbe", "b", "2");
        starterCache.put("RedisTypeProbe", "c", "3");

        // Command 2 drops one key of a type. After it, key a is gone but b, in the same type,
        // stays.
        starterCachePub.publish(command(otherCid(), 2, "RedisKeyProbe", "a"));
        await(() -> starterCache.get("RedisKeyProbe", "a", String.class) == null);
        assertThat(starterCache.get("RedisKeyProbe", "b", String.class)).isEqualTo("2");

        // Command 3 carries no key and drops the whole type, so getAll ends up empty.
        starterCachePub.publish(command(otherCid(), 3, "RedisTypeProbe", null));
        await(() -> starterCache.getAll("RedisTypeProbe", String.class).isEmpty());
    }

    @Test
    void redisRefreshOfAnotherNodeRenewsTheEntryAndOwnCommandsAreIgnored() throws InterruptedException {
        // The time to live is 3 s and the writes happen at time 0. The refresh at about 1.5 s
        // moves r's expiry to about 4.5 s, while own still expires at 3 s. The check at 3.5 s
        // falls between the two.
        StarterCacheTest.timeToLive(cacheConfig, "RefreshProbe", 3);
        starterCache.put("RefreshProbe", "r", "v");
        starterCache.put("RefreshProbe", "own", "v");
        starterCache.put("RefreshProbe", "barrier", "v");
        long written = System.currentTimeMillis();
        Thread.sleep(1500);

        // a refresh of an entry this node does not hold leaves the subscription as it is
        starterCachePub.publish(command(otherCid(), 1, "RefreshProbe", "absent"));
        starterCachePub.publish(command(otherCid(), 1, "RefreshProbe", "r"));
        // This removal carries this node's own cid, so it must be ignored, and own keeps v.
        starterCachePub.publish(command(cacheClient.getCid(), 2, "RefreshProbe", "own"));
        starterCachePub.publish(command(otherCid(), 2, "RefreshProbe", "barrier"));
        // The test relies on commands being handled in publishing order: once barrier is gone, the
        // three earlier commands have been processed.
        await(() -> starterCache.get("RefreshProbe", "barrier", String.class) == null);
        assertThat(starterCache.get("RefreshProbe", "own", String.class)).isEqualTo("v");

        // past the first write's time to live, the refreshed entry is still there
        Thread.sleep(Math.max(0, written + 3500 - System.currentTimeMillis()));
        assertThat(starterCache.get("RefreshProbe", "own", String.class)).isNull();
        assertThat(starterCache.get("RefreshProbe", "r", String.class)).isEqualTo("v");
    }

    @Test
    void activemqCommandsOfAnotherNodeReachThisNodeAndOwnCommandsAreIgnored() throws InterruptedException {
        // This node's IStarterCachePub is the Redis one, so the ActiveMQ publisher is created with
        // new and given the context's JMS template and ActiveMQ config by reflection.
        AmqStarterCachePubImpl otherNode = new AmqStarterCachePubImpl();
        ReflectionTestUtils.setField(otherNode, "jmsMessagingTemplate", jmsMessagingTemplate);
        ReflectionTestUtils.setField(otherNode, "activemqConfig", activemqConfig);
        starterCache.put("AmqProbe", "a", "1");
        starterCache.put("AmqProbe", "own", "2");

        // The own-cid command goes first, so by the time key a disappears it has arrived too, and
        // own must still hold 2.
        otherNode.publish(command(cacheClient.getCid(), 2, "AmqProbe", "own"));
        otherNode.publish(command(otherCid(), 2, "AmqProbe", "a"));
        await(() -> starterCache.get("AmqProbe", "a", String.class) == null);
        assertThat(starterCache.get("AmqProbe", "own", String.class)).isEqualTo("2");
    }

    private int otherCid() {
        // Adding one gives a cid that differs from this node's, even at Integer.MAX_VALUE, where
        // it wraps to the minimum.
        return cacheClient.getCid() + 1;
    }

    private static Command command(int cid, int cmd, String type, String key) {
        Command command = new Command();
        command.setCid(cid);
        // cmd is stored as a byte; the values these tests use, 1 to 3, fit without loss.
        command.setCmd((byte) cmd);
        command.setType(type);
        command.setKey(key);
        return command;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times with 100 ms sleeps, about 10 s, and stops early once the condition
        // holds. The final assertion turns a timeout into a failure instead of a silent pass.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertThat(done.getAsBoolean()).isTrue();
    }
}
