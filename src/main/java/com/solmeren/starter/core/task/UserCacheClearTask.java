/*
 * Clears this node's cached user data in three ways: a permission-guarded GET endpoint, a direct
 * trigger call, or a scheduled poll that sees a shared operation flag in the starter cache change.
 * The poll compares that flag with a static last-seen value. Both trigger and the poll record the
 * new flag after invalidating, so one flag causes at most one clear per node.
 */
package com.solmeren.starter.core.task;

import com.solmeren.starter.common.utils.UserUtils;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.plugins.cache.common.IStarterCache;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description 用户数据缓存清空器
 * 问题: 如果同时有两台及以上的相同服务器部署并且使用了缓存加速，
 * 当有人修改了用户信息时未修改的那台服务器的缓存不会自动刷新
 * 方案: 使用定时任务每60秒去查询缓存中的操作标识来保证数据的实时性
 *
 */
@RestController
@Component
public class UserCacheClearTask {

    private static final Logger log = LoggerFactory.getLogger(UserCacheClearTask.class);

    @Resource
    private IStarterCache starterCache;

    /**
     * Static, so all instances in this JVM share it. While empty, the first non-blank flag polled
     * is only recorded and not acted on.
     */
    private static String lastOperateFlag = "";

    /**
     * 手动触发用户缓存清空
     *
     * @return 返回结果
     */
    @GetMapping("/sys/userCacheClear")
    @RequiresPermissions("sys:user:cache:clear")
    public R<String> userCacheClear() {
        log.warn("手动触发用户缓存清空");
        // Leaves lastOperateFlag unchanged, so the scheduled comparison is not affected by a
        // manual clear.
        UserUtils.invalidateAllUser();
        return R.success("user cache cleared success, please clear other node");
    }

    /**
     * 手动触发用户缓存清空
     *
     * @param currentOperateFlag - 当前操作获得的标识
     */
    public void trigger(String currentOperateFlag) {
        UserUtils.invalidateAllUser();
        // Recording the flag here makes the next poll see an equal value and skip a second clear.
        lastOperateFlag = currentOperateFlag;
    }

    /**
     * 每60000毫秒执行一次，看看有没有修改过RBAC
     */
    @Scheduled(fixedDelay = 60000L)
    public void clear() {
        // 获取用户操作标志
        String currentOperateFlag = starterCache.get(UserCacheClearTask.class, UserCacheClearTask.class.getSimpleName(), String.class);
        // A blank flag means nothing has been recorded in the shared cache, so there is nothing to
        // compare.
        if (StringUtils.isBlank(currentOperateFlag)) {
            return;
        }
        // 如果上一次标志为空, 则将这次的设置给上一次的标志
        if (StringUtils.isBlank(lastOperateFlag)) {
            lastOperateFlag = currentOperateFlag;
            return;
        }
        // 乐观锁机制, 只有服务器中有一个清除完毕, 上面的就会过时, 再次触发可以清除自己和其他服务器的数据
        if (currentOperateFlag.equals(lastOperateFlag)) {
            // Equal flags mean this node has already cleared for that operation.
            return;
        }
        log.warn("检测到有人修改了RBAC相关数据，需要将缓存中的用户信息进行清空保证获取到最新消息，用户的操作为: {}", currentOperateFlag);
        UserUtils.invalidateAllUser();
        lastOperateFlag = currentOperateFlag;
    }
}
