/*
 * Checks that the users UserUtils has cached are dropped both by the /sys/userCacheClear endpoint
 * and by UserCacheClearTask. The task is registered as a scheduled method, and it clears only when
 * the shared flag in IStarterCache differs from the value it saw at its previous run. cachedName
 * reads through the cache, so a returned loader name means the key had no entry. Each test uses
 * its own key, "clear" or "poll".
 */
package com.solmeren.starter.core.task;

import static org.assertj.core.api.Assertions.assertThat;

import com.solmeren.starter.AbstractServerTest;
import com.solmeren.starter.SignIn;
import com.solmeren.starter.common.utils.UserUtils;
import com.solmeren.starter.common.vo.CurrentUserBase;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.plugins.cache.common.IStarterCache;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.scheduling.annotation.ScheduledAnnotationBeanPostProcessor;
import org.springframework.scheduling.support.ScheduledMethodRunnable;

class UserCacheClearTaskTest extends AbstractServerTest {

    @Resource
    private UserCacheClearTask task;

    @Resource
    private IStarterCache starterCache;

    @Resource
    private ScheduledAnnotationBeanPostProcessor scheduled;

    @Test
    void userCacheClearEmptiesTheCachedUsers() {
        // The first read stores "first"; after the endpoint clears the cache, a different loader
        // name comes back, proving the entry was gone.
        assertThat(cachedName("clear", "first")).isEqualTo("first");
        R<?> answer = rest.exchange("/sys/userCacheClear", HttpMethod.GET, SignIn.with(SignIn.admin()), R.class).getBody();
        assertThat(answer.getCode()).isEqualTo(200);
        assertThat(cachedName("clear", "second")).isEqualTo("second");
    }

    @Test
    void theScheduledPollClearsTheCachedUsersWhenTheSharedFlagChanges() {
        // Finds the task among the registered scheduled tasks by its target bean, so the poll runs
        // on a schedule and not only when called here.
        assertThat(scheduled.getScheduledTasks()).anyMatch(t -> t.getTask().getRunnable() instanceof ScheduledMethodRunnable
                && ((ScheduledMethodRunnable) t.getTask().getRunnable()).getTarget() == task);
        String flag = "flag-" + System.nanoTime();
        starterCache.put(UserCacheClearTask.class, UserCacheClearTask.class.getSimpleName(), flag + "-a");
        // After this run the key holds no entry, so the next read caches "kept".
        task.clear();
        assertThat(cachedName("poll", "kept")).isEqualTo("kept");
        // The flag is unchanged since the previous run, so nothing is cleared and the next read
        // still returns "kept".
        task.clear();
        assertThat(cachedName("poll", "other")).isEqualTo("kept");
        // A new flag value makes the next run clear the cache, so "fresh" is loaded instead of
        // "kept".
        starterCache.put(UserCacheClearTask.class, UserCacheClearTask.class.getSimpleName(), flag + "-b");
        task.clear();
        assertThat(cachedName("poll", "fresh")).isEqualTo("fresh");
    }

    /** the name of the user cached under the key; the loader's name when the cache held none */
    private static String cachedName(String key, String loaderName) {
        return UserUtils.getUser(key, k -> {
            CurrentUserBase user = new CurrentUserBase();
            user.setName(loaderName);
            return user;
        }).getName();
    }
}
