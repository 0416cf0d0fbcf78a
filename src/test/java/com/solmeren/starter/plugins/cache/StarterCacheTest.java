/*
 * Tests the time to live of IStarterCache types and the per-tenant and timed storage of
 * IAdminCache. Small entity classes mark the cache key and tenant through annotated fields. A time
 * to live is set by adding a type entry to the shared StarterCacheConfig map through timeToLive(),
 * which CachePubSubTest also calls. Expiry checks sleep past the limit with a margin instead of
 * polling.
 */
package com.solmeren.starter.plugins.cache;

import static org.assertj.core.api.Assertions.assertThat;

import com.solmeren.starter.AbstractServerTest;
import com.solmeren.starter.plugins.cache.common.AdminCacheable;
import com.solmeren.starter.plugins.cache.common.AdminTimeOutCache;
import com.solmeren.starter.plugins.cache.common.IAdminCache;
import com.solmeren.starter.plugins.cache.common.IStarterCache;
import com.solmeren.starter.plugins.cache.common.annotation.AdminCacheKey;
import com.solmeren.starter.plugins.cache.common.annotation.AdminCacheTenantId;
import com.solmeren.starter.plugins.cache.common.config.StarterCacheConfig;
import com.solmeren.starter.plugins.cache.common.config.StarterCacheTypeConfig;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

class StarterCacheTest extends AbstractServerTest {

    @Resource
    private IStarterCache starterCache;
    @Resource
    private StarterCacheConfig cacheConfig;
    @Resource
    private IAdminCache adminCache;

    @Test
    void aCacheTypeWithATimeToLiveForgetsItsEntryAfterIt() throws InterruptedException {
        // The probe's ttl of 1 runs out within the 1.5 s sleep below, so the unit is seconds; the
        // shipped captcha type keeps 300 of them.
        assertThat(cacheConfig.getTypeConfigMap().get("SysCaptchaCache").getTtl()).isEqualTo(300);
        timeToLive(cacheConfig, "TtlProbe", 1);
        starterCache.put("TtlProbe", "k", "v");
        // NoTtlProbe has no type entry, so it is the control that must still be there after the
        // sleep.
        starterCache.put("NoTtlProbe", "k", "v");
        assertThat(starterCache.get("TtlProbe", "k", String.class)).isEqualTo("v");
        Thread.sleep(1500);
        assertThat(starterCache.get("TtlProbe", "k", String.class)).isNull();
        assertThat(starterCache.get("NoTtlProbe", "k", String.class)).isEqualTo("v");
    }

    @Test
    void adminCacheKeepsAndDropsEntriesPerTenant() {
        // Both entities share key 1 but differ in tenant. Each read by tenant gets its own copy
        // back, and the tenant-less read finds neither.
        adminCache.put(new TenantEntity("1", "t1"));
        adminCache.put(new TenantEntity("1", "t2"));
        assertThat(adminCache.get(TenantEntity.class, "t1", "1").tenant).isEqualTo("t1");
        assertThat(adminCache.get(TenantEntity.class, "t2", "1").tenant).isEqualTo("t2");
        assertThat(adminCache.get(TenantEntity.class, "1")).isNull();

        // Removing by tenant and key touches only t1. t2's single entry stays until removeAll
        // clears that tenant.
        adminCache.remove(TenantEntity.class, "t1", "1");
        assertThat(adminCache.get(TenantEntity.class, "t1", "1")).isNull();
        assertThat(adminCache.getAll(TenantEntity.class, "t2")).hasSize(1);
        adminCache.removeAll(TenantEntity.class, "t2");
        assertThat(adminCache.getAll(TenantEntity.class, "t2")).isEmpty();

        // an entity without a tenant field lives in default_tenant, which the tenant-less forms read
        adminCache.put(new PlainEntity("p"));
        assertThat(adminCache.get(PlainEntity.class, "p")).isNotNull();
        adminCache.remove(PlainEntity.class, "p");
        assertThat(adminCache.get(PlainEntity.class, "p")).isNull();
    }

    @Test
    void adminCacheDropsATimedEntryOnceItsTimeIsOut() throws InterruptedException {
        // A 200 ms timeout against a 400 ms sleep leaves a 200 ms margin for the expiry to show.
        adminCache.put(new TimedEntity("t"), 200, TimeUnit.MILLISECONDS);
        assertThat(adminCache.get(TimedEntity.class, "t")).isNotNull();
        Thread.sleep(400);
        assertThat(adminCache.get(TimedEntity.class, "t")).isNull();
    }

    /** Gives a probe cache type its time to live, as a type of the settings has it. */
    static void timeToLive(StarterCacheConfig cacheConfig, String type, int ttl) {
        StarterCacheTypeConfig typeConfig = new StarterCacheTypeConfig();
        typeConfig.setType(type);
        typeConfig.setTtl(ttl);
        // Map.put replaces any entry already held for the type name, and nothing here removes the
        // entry afterwards.
        cacheConfig.getTypeConfigMap().put(type, typeConfig);
    }

    /**
     * Entity stored under both a key and a tenant. The test reads its tenant field directly after
     * a get to tell which tenant's copy came back.
     */
    static class TenantEntity implements AdminCacheable {
        @AdminCacheKey
        private final String id;
        @AdminCacheTenantId
        private final String tenant;

        TenantEntity(String id, String tenant) {
            this.id = id;
            this.tenant = tenant;
        }
    }

    static class PlainEntity implements AdminCacheable {
        @AdminCacheKey
        private final String id;

        PlainEntity(String id) {
            this.id = id;
        }
    }

    static class TimedEntity extends AdminTimeOutCache {
        @AdminCacheKey
        private final String id;

        TimedEntity(String id) {
            this.id = id;
        }
    }
}
