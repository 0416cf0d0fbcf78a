/*
 * Contract for sending a cache Command out to other subscribed clients.
 */
package com.solmeren.starter.plugins.cache.pubsub.common;

/**
 * @Description: 缓存订阅发布
 */
public interface IStarterCachePub {

	void publish(Command command);

}
