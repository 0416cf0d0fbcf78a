/*
 * Builds an integer id for this running client once the Spring bean is initialized, and logs it.
 * The subscriber handler compares this id with each command's cid.
 */
package com.solmeren.starter.plugins.cache.pubsub.common;

import java.util.Random;

import javax.annotation.PostConstruct;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

/**
 * @Description: 该类主要是用于获取当前代码运行唯一客户端标识的
 */
@Slf4j
@Data
@EqualsAndHashCode
@ToString
@Component
public class CacheClient {
	private int cid;

	@PostConstruct
	public void init() {
		long curTimeMillis = System.currentTimeMillis();
		Random random = new Random(curTimeMillis);
		// The id ranges from 0 to 9999999: a draw of 42 at a time ending in 517 ms gives 42517.
		cid = (int) (random.nextInt(10000) * 1000 + (curTimeMillis % 1000));
		log.info("----------------------------------------");
		log.info("当前客户端缓存的唯一标识为: {}", cid);
		log.info("----------------------------------------");
	}

}
