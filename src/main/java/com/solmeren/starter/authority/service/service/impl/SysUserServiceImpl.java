/*
 * Manages system user accounts with MyBatis-Plus. It looks users up by username, phone or email,
 * and it creates, updates, enables or disables and deletes them. It resets and changes passwords,
 * and it pages users by group, role, organization or menu through custom mapper queries. Writes on
 * a user keep the user-org, user-post and user-role links in step, and add, update, updateStatus
 * and deleteUserIds then publish a SysUserEvent through the ApplicationContext. add, update and
 * updateInfo first run check, which rejects a username, phone or email already held by another
 * row.
 */
package com.solmeren.starter.authority.service.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.solmeren.starter.common.config.GlobalConfig;
import com.solmeren.starter.common.constant.GlobalConst;
import com.solmeren.starter.common.dto.RepeatDTO;
import com.solmeren.starter.common.dto.SortField;
import com.solmeren.starter.common.entity.SysMenuEntity;
import com.solmeren.starter.common.entity.SysOrgEntity;
import com.solmeren.starter.common.entity.SysUserEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.user.dto.SysUserDTO;
import com.solmeren.starter.common.module.user.dto.SysUserSearchDTO;
import com.solmeren.starter.common.module.user.vo.SysUserVO;
import com.solmeren.starter.common.mybatis.page.PageVO;
import com.solmeren.starter.common.mybatis.utils.QueryWrapperUtils;
import com.solmeren.starter.common.utils.BeanConvertUtils;
import com.solmeren.starter.common.utils.IPUtils;
import com.solmeren.starter.common.utils.UserUtils;
import com.solmeren.starter.core.dao.SysUserDao;
import com.solmeren.starter.core.dto.SysMenuAuditSearchDTO;
import com.solmeren.starter.core.dto.SysUserOrgDTO;
import com.solmeren.starter.core.dto.SysUserStatusDTO;
import com.solmeren.starter.core.event.SysUserEvent;
import com.solmeren.starter.core.service.IDbTypeCastService;
import com.solmeren.starter.core.service.ISysLoginAuthService;
import com.solmeren.starter.core.service.ISysMenuService;
import com.solmeren.starter.core.service.ISysOrgService;
import com.solmeren.starter.core.service.ISysUserOrgService;
import com.solmeren.starter.core.service.ISysUserPostService;
import com.solmeren.starter.core.service.ISysUserRoleService;
import com.solmeren.starter.core.service.ISysUserService;
import com.solmeren.starter.core.service.ITableService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 用户管理
 */
@Service
@ConditionalOnProperty(prefix = "gc.starter.component", name = "ISysUserService", havingValue = "SysUserServiceImpl",
        matchIfMissing = true)
public class SysUserServiceImpl extends ServiceImpl<SysUserDao, SysUserEntity> implements ISysUserService {

	/**
	 * Used only by resetPassword to log a warning before a bulk reset.
	 */
	private static final Logger log = LoggerFactory.getLogger(SysUserServiceImpl.class);
	@Resource
	private ISysUserRoleService userRoleService;
	/**
	 * Used only to publish SysUserEvent instances from publishEvent.
	 */
	@Resource
	private ApplicationContext context;
	/**
	 * Supplies the default password and the expiry day count that every password write here reads.
	 */
	@Resource
	private GlobalConfig globalConfig;
	@Resource
	private ISysMenuService menuService;
	@Resource
	private ISysLoginAuthService loginAuthService;
	@Resource
	private ISysUserOrgService userOrgService;
	@Resource
	private IDbTypeCastService dbTypeCastService;
	@Resource
	private ITableService tableService;
	@Resource
	private ISysUserPostService userPostService;
	@Resource
	@Lazy
	private ISysOrgService orgService;

	/**
	 * Builds the page from current and size in the search DTO, which must be non-null because
	 * intValue is called on them. The mapper receives the DTO, the result of
	 * dbTypeCastService.cast(1) and the entity column list from tableService, and PageVO wraps the
	 * page it returns.
	 */
	@Override
	public PageVO<SysUserEntity> getPage4UserGroup(SysUserSearchDTO searchDTO) {
		// 分页对象
		Page<SysUserEntity> queryPage = new Page<>(searchDTO.getCurrent().intValue(), searchDTO.getSize().intValue());
		// 查询分页
		Page<SysUserEntity> page = baseMapper.getPage4UserGroup(queryPage, searchDTO, dbTypeCastService.cast(1), tableService.getColumnList(SysUserEntity.class));

		return new PageVO<>(page);
	}

	/**
	 * Same flow as getPage4UserGroup, differing only in the mapper query it calls.
	 */
	@Override
	public PageVO<SysUserEntity> getPage4RoleGroup(SysUserSearchDTO searchDTO) {
		// 分页对象
		Page<SysUserEntity> queryPage = new Page<>(searchDTO.getCurrent().intValue(), searchDTO.getSize().intValue());
		// 查询分页
		Page<SysUserEntity> page = baseMapper.getPage4RoleGroup(queryPage, searchDTO, dbTypeCastService.cast(1), tableService.getColumnList(SysUserEntity.class));

		return new PageVO<>(page);
	}

	@Override
	public Set<String> getPermission(String userId) {
		// An unknown id fails with a 404 GlobalException before any menu lookup.
		SysUserEntity user = baseMapper.selectById(userId);
		if (user == null) {
			throw new GlobalException("用户不存在", 404);
		}
		Set<String> permissionSet = new HashSet<>();
		List<SysMenuEntity> navMenuList = menuService.getNavMenuList(userId, "");
		for (SysMenuEntity menu : navMenuList) {
			// Menus whose permissions are null, empty or only whitespace contribute nothing.
			if (StringUtils.isBlank(menu.getPermissions())) {
				continue;
			}
			// Only the whole string is trimmed, not each piece, and the HashSet drops repeats
			// across menus. For example, "a:view, b:edit" yields "a:view" and " b:edit", with its
			// leading space kept.
			permissionSet.addAll(Arrays.asList(menu.getPermissions().trim().split(",")));
		}
		return permissionSet;
	}

	/**
	 * 重置密码
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void resetPassword(List<String> userIdList) {
		// The whole loop runs in one transaction with rollbackFor Exception, so a failure on any
		// id undoes the resets already made for earlier ids.
		log.warn(String.format("重置用户(id=%s)密码,这是一个危险的操作", userIdList.toString()));
		for (String id : userIdList) {
			// Each id gets the default password passed through loginAuthService.encry, the current
			// time as its last password change, and an expiry of now plus expireDate days; with
			// 90, the expiry falls 90 days ahead. An id with no row updates nothing.
			String defaultPwd = globalConfig.getPassword().getDefaultPwd();
			LambdaUpdateWrapper<SysUserEntity> updateWrapper = new LambdaUpdateWrapper<>();
			updateWrapper.eq(SysUserEntity::getId, id);
			updateWrapper.set(SysUserEntity::getPassword, loginAuthService.encry(defaultPwd));
			updateWrapper.set(SysUserEntity::getLastPwdUpdateDate, new Date());
			updateWrapper.set(SysUserEntity::getPwdExpireDate, DateTime.now().plusDays(globalConfig.getPassword().getExpireDate()).toDate());
			this.update(updateWrapper);
		}
	}

	@Override
	public SysUserEntity getByCount(String count) {
		// Blank input returns null without a query.
		if (StringUtils.isBlank(count)) {
			return null;
		}
		LambdaQueryWrapper<SysUserEntity> queryWrapper = new LambdaQueryWrapper<>();
		// One value is matched against username OR email OR phone, so a single login field accepts
		// any of the three. getOne with its default setting throws when more than one row matches.
		queryWrapper.eq(SysUserEntity::getUsername, count).or()
				.eq(SysUserEntity::getEmail, count).or()
				.eq(SysUserEntity::getPhone, count);
		return this.getOne(queryWrapper);
	}

	@Override
	public SysUserEntity getByUserName(String username) {
		// Blank input returns null rather than querying; getByPhone and getByEmail follow the same
		// pattern for their own column.
		if (StringUtils.isBlank(username)) {
			return null;
		}
		LambdaQueryWrapper<SysUserEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper.eq(SysUserEntity::getUsername, username);
		return this.getOne(queryWrapper);
	}

	@Override
	public SysUserEntity getByPhone(String phone) {
		if (StringUtils.isBlank(phone)) {
			return null;
		}
		LambdaQueryWrapper<SysUserEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper.eq(SysUserEntity::getPhone, phone);
		return this.getOne(queryWrapper);
	}

	@Override
	public SysUserEntity getByEmail(String email) {
		if (StringUtils.isBlank(email)) {
			return null;
		}
		LambdaQueryWrapper<SysUserEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper.eq(SysUserEntity::getEmail, email);
		return this.getOne(queryWrapper);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void add(SysUserDTO userDTO) {
		// BeanConvertUtils copies the DTO into a new entity. When that entity has no id, check
		// skips its id exclusion, so any existing row with the same username, phone or email is a
		// conflict.
		SysUserEntity userEntity = BeanConvertUtils.convert(userDTO, SysUserEntity.class);
		// 检查参数
		check(userEntity);
		// 如果没有设置密码，就使用默认密码
		if (StringUtils.isBlank(userEntity.getPassword())) {
			// A blank password is replaced by the encoded default, while a non-blank one is saved
			// as supplied, with no encry call here.
			String defaultPassword = globalConfig.getPassword().getDefaultPwd();
			userEntity.setPassword(loginAuthService.encry(defaultPassword));
		}
		// 设置密码过期时间
		userEntity.setPwdExpireDate(DateTime.now().plusDays(globalConfig.getPassword().getExpireDate()).toDate());
		// save fills in the generated id. That id is copied back into the DTO so the caller can
		// read it, and the org and post links below need it. The expiry set just above is now plus
		// expireDate days.
		this.save(userEntity);
		userDTO.setId(userEntity.getId());
		// 保存机构
		SysUserOrgDTO userOrgDTO = new SysUserOrgDTO();
		userOrgDTO.setUserId(userEntity.getId());
		userOrgDTO.setOrgId(userDTO.getOrgId());
		userOrgDTO.setBelongOrgIdList(userDTO.getBelongOrgIdList());
		userOrgDTO.setManageOrgIdList(userDTO.getManageOrgIdList());
		// The org link carries the primary org plus the belong and manage org lists. Because the
		// method is one transaction with rollbackFor Exception, a failure here or in the post
		// service undoes the user insert.
		userOrgService.addOrUpdate(userOrgDTO);

		//保存用户岗位信息
		userPostService.add(userEntity.getId(), userDTO.getPostIdList());
		//发布事件
		publishEvent(userEntity.getId(), 1);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void updateStatus(SysUserStatusDTO userStatusDTO) {
		// A null DTO, a blank id or a null status makes this a silent no-op rather than an error.
		if (userStatusDTO == null) {
			return;
		}
		if (StringUtils.isBlank(userStatusDTO.getId())) {
			return;
		}
		if (userStatusDTO.getStatus() == null) {
			return;
		}

		// Users cannot change their own status; the comparison uses the id that UserUtils returns
		// for the logged-in user.
		if (UserUtils.getCurrentUser().getId().equals(userStatusDTO.getId())) {
			throw new GlobalException("不允许改变当前登录用户状态");
		}

		//修改用户状态
		LambdaUpdateWrapper<SysUserEntity> updateWrapper = new LambdaUpdateWrapper<>();
		updateWrapper.eq(SysUserEntity::getId, userStatusDTO.getId());
		updateWrapper.set(SysUserEntity::getStatus, userStatusDTO.getStatus());
		// Only the status column is written; event type 2 is the same type that update publishes.
		this.update(updateWrapper);
		//发布事件
		publishEvent(userStatusDTO.getId(), 2);
	}

	/**
	 * 更新登录相关信息:最后登录时间，最后登录ip
	 *
	 * @param userId
	 */
	@Override
	public void updateLoginSuccessInfo(String userId) {
		// RequestContextHolder holds attributes only on a thread bound to an HTTP request, so
		// calling this elsewhere fails at requireNonNull with a NullPointerException.
		LambdaUpdateWrapper<SysUserEntity> updateWrapper = new LambdaUpdateWrapper<>();
		updateWrapper.eq(SysUserEntity::getId, userId);
		updateWrapper.set(SysUserEntity::getLastLoginDate, new Date());
		HttpServletRequest request = ((ServletRequestAttributes) Objects.requireNonNull(RequestContextHolder.getRequestAttributes())).getRequest();
		String ip = IPUtils.getIp(request, "|");
		updateWrapper.set(SysUserEntity::getLastLoginIp, ip);
		this.update(updateWrapper);
	}

	@Override
	public void updatePwdByPhone(String phone, String password) {
		// The password is stored exactly as passed, with no encry call. Every row whose phone
		// matches is updated, and its expiry restarts at now plus expireDate days.
		LambdaUpdateWrapper<SysUserEntity> updateWrapper = new LambdaUpdateWrapper<>();
		updateWrapper.set(SysUserEntity::getPassword, password);
		updateWrapper.set(SysUserEntity::getLastPwdUpdateDate, new Date());
		updateWrapper.set(SysUserEntity::getPwdExpireDate, DateTime.now().plusDays(globalConfig.getPassword().getExpireDate()).toDate());
		updateWrapper.eq(SysUserEntity::getPhone, phone);
		this.update(updateWrapper);
	}

	@Override
	public void updatePwdByEmail(String email, String password) {
		// Same as updatePwdByPhone but keyed on the email column.
		LambdaUpdateWrapper<SysUserEntity> updateWrapper = new LambdaUpdateWrapper<>();
		updateWrapper.set(SysUserEntity::getPassword, password);
		updateWrapper.set(SysUserEntity::getLastPwdUpdateDate, new Date());
		updateWrapper.set(SysUserEntity::getPwdExpireDate, DateTime.now().plusDays(globalConfig.getPassword().getExpireDate()).toDate());
		updateWrapper.eq(SysUserEntity::getEmail, email);
		this.update(updateWrapper);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void update(SysUserDTO userDTO) {
		// The expiry is renewed only when a non-blank password comes in. check then runs with the
		// entity's id, so the user's own row is excluded from the duplicate tests.
		SysUserEntity userEntity = BeanConvertUtils.convert(userDTO, SysUserEntity.class);
		if (StringUtils.isNotBlank(userDTO.getPassword())) {
			userEntity.setPwdExpireDate(DateTime.now().plusDays(globalConfig.getPassword().getExpireDate()).toDate());
		}
		// 检查参数
		check(userEntity);
		// 更新用户
		this.updateById(userEntity);
		// 更新机构
		SysUserOrgDTO userOrgDTO = new SysUserOrgDTO();
		userOrgDTO.setUserId(userEntity.getId());
		userOrgDTO.setOrgId(userDTO.getOrgId());
		userOrgDTO.setBelongOrgIdList(userDTO.getBelongOrgIdList());
		userOrgDTO.setManageOrgIdList(userDTO.getManageOrgIdList());
		// Gets the same org fields as add; posts then go through update rather than add, all in
		// the same transaction as the user row.
		userOrgService.addOrUpdate(userOrgDTO);
		//更新岗位信息
		userPostService.update(userEntity.getId(), userDTO.getPostIdList());
		//发布事件
		publishEvent(userEntity.getId(), 2);
	}

	@Override
	public void updateInfo(SysUserEntity user) {
		// The id is forced to the current user's, so this path edits only the caller's own
		// account, and check then excludes that row.
		String currentUserId = UserUtils.getCurrentUserId();
		user.setId(currentUserId);
		// 检查参数
		check(user);
		//修改当前用户信息
		LambdaUpdateWrapper<SysUserEntity> updateWrapper = new LambdaUpdateWrapper<>();
		updateWrapper.eq(SysUserEntity::getId, user.getId());
		// These columns are set unconditionally, so a null field in the input writes null to the
		// column instead of keeping the old value.
		updateWrapper.set(SysUserEntity::getNickname, user.getNickname());
		updateWrapper.set(SysUserEntity::getRealName, user.getRealName());
		updateWrapper.set(SysUserEntity::getJobNumber, user.getJobNumber());
		updateWrapper.set(SysUserEntity::getOfficeTel, user.getOfficeTel());
		updateWrapper.set(SysUserEntity::getQq, user.getQq());
		updateWrapper.set(SysUserEntity::getWx, user.getWx());
		updateWrapper.set(SysUserEntity::getCompany, user.getCompany());
		updateWrapper.set(SysUserEntity::getResponsibility, user.getResponsibility());
		updateWrapper.set(SysUserEntity::getAddress, user.getAddress());
		updateWrapper.set(SysUserEntity::getPhone, user.getPhone());
		updateWrapper.set(SysUserEntity::getEmail, user.getEmail());
		updateWrapper.set(SysUserEntity::getIdCard, user.getIdCard());
		// The password and its expiry change only when a non-blank password is given, and the
		// password is written as given, without encry.
		updateWrapper.set(StringUtils.isNotBlank(user.getPassword()), SysUserEntity::getPassword, user.getPassword());
		updateWrapper.set(StringUtils.isNotBlank(user.getPassword()), SysUserEntity::getPwdExpireDate, DateTime.now().plusDays(globalConfig.getPassword().getExpireDate()).toDate());
		// 查询数据库中的当前用户的实体，如果用户没有修改过用户名，那么就可以修改用户名了，一旦用户名修改过了，就不能再修改用户名了
		SysUserEntity userEntityFromDB = this.getById(user.getId());
		// The username can change once. While the stored flag equals NO, this write sets the flag
		// to YES together with the new username; after that, the username in the input is ignored.
		if (GlobalConst.User.UsernameUpdated.NO.equals(userEntityFromDB.getUsernameUpdated())) {
			updateWrapper.set(SysUserEntity::getUsernameUpdated, GlobalConst.User.UsernameUpdated.YES);
			updateWrapper.set(SysUserEntity::getUsername, user.getUsername());
		}
		this.update(updateWrapper);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void deleteUserIds(List<String> userIdList) {
		// A null or empty list returns before any check or write.
		if (userIdList == null || userIdList.isEmpty()) {
			return;
		}
		// 检查当前登录用户账号
		for (String userId : userIdList) {
			// The whole list is rejected if it holds the current user's id, before anything is
			// deleted.
			if (UserUtils.getCurrentUserId().equals(userId)) {
				throw new GlobalException("无法删除当前登录用户账号");
			}
		}

		// 删除用户
		LambdaQueryWrapper<SysUserEntity> queryWrapper = Wrappers.lambdaQuery();
		queryWrapper.in(SysUserEntity::getId, userIdList);
		// Users are removed first, then their role, org and post links. Org links are removed one
		// id at a time because deleteByUserId takes a single id, and one event of type 3 is then
		// published per id.
		delete(queryWrapper);
		// 删除用户与角色的关联关系
		userRoleService.deleteByUserIds(userIdList);
		// 删除用户与机构的关联关系
		for (String userId : userIdList) {
			userOrgService.deleteByUserId(userId);
		}
		//删除用户与岗位的关联关系
		userPostService.deleteByUserIds(userIdList);
		//发布事件
		publishEvent(userIdList, 3);
	}

	/**
	 * 根据机构删除用户
	 *
	 * @param orgId
	 */
	@Override
	public void deleteByOrg(String orgId) {
		// Targets users whose primary orgId equals the argument. Unlike deleteUserIds, it calls no
		// link service, publishes no event and carries no transaction annotation.
		LambdaQueryWrapper<SysUserEntity> queryWrapper = Wrappers.lambdaQuery();
		queryWrapper.eq(SysUserEntity::getOrgId, orgId);
		this.delete(queryWrapper);
	}

	@Override
	public boolean existByOrgId(String orgId) {
		LambdaQueryWrapper<SysUserEntity> queryWrapper = new LambdaQueryWrapper<>();
		// Only the id column is selected, and a count above zero means at least one user has this
		// orgId.
		queryWrapper
				.select(SysUserEntity::getId)
				.in(SysUserEntity::getOrgId, orgId);
		return this.count(queryWrapper) > 0;
	}

	private void publishEvent(String userId, int eventType) {
		// add publishes type 1, update and updateStatus publish type 2, and deleteUserIds
		// publishes type 3; listeners receive this service as the event source.
		context.publishEvent(new SysUserEvent(this, userId, eventType));
	}

	private void publishEvent(List<String> userIdList, int eventType) {
		// Publishes one event per id, in list order.
		for (String userId : userIdList) {
			publishEvent(userId, eventType);
		}
	}

	/**
	 * A blank email skips the check. When an id is present that row is excluded, so a user keeping
	 * their own email passes; otherwise any row with the same email throws.
	 */
	private void checkEmail(SysUserEntity user) {
		if (StringUtils.isBlank(user.getEmail())) {
			return;
		}
		LambdaQueryWrapper<SysUserEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper.eq(SysUserEntity::getEmail, user.getEmail());
		if (StringUtils.isNotBlank(user.getId())) {
			queryWrapper.ne(SysUserEntity::getId, user.getId());
		}
		if (this.count(queryWrapper) > 0) {
			throw new GlobalException(String.format("邮箱: %s 已被占用，请换一个吧", user.getEmail()));
		}
	}

	/**
	 * Same rule as checkEmail, applied to the phone column.
	 */
	private void checkPhone(SysUserEntity user) {
		if (StringUtils.isBlank(user.getPhone())) {
			return;
		}
		LambdaQueryWrapper<SysUserEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper.eq(SysUserEntity::getPhone, user.getPhone());
		if (StringUtils.isNotBlank(user.getId())) {
			queryWrapper.ne(SysUserEntity::getId, user.getId());
		}
		if (this.count(queryWrapper) > 0) {
			throw new GlobalException(String.format("手机号: %s 已被占用，请换一个吧", user.getPhone()));
		}
	}

	/**
	 * Same rule as checkEmail, applied to the username column.
	 */
	private void checkUsername(SysUserEntity user) {
		if (StringUtils.isBlank(user.getUsername())) {
			return;
		}
		LambdaQueryWrapper<SysUserEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper.eq(SysUserEntity::getUsername, user.getUsername());
		if (StringUtils.isNotBlank(user.getId())) {
			queryWrapper.ne(SysUserEntity::getId, user.getId());
		}
		if (this.count(queryWrapper) > 0) {
			throw new GlobalException(String.format("账号: %s 已被占用，请换一个吧", user.getUsername()));
		}
	}

	/**
	 * Runs the username, phone and email checks in that order and stops at the first conflict, so
	 * only one message is raised even when several fields clash.
	 */
	private void check(SysUserEntity user) {
		checkUsername(user);
		checkPhone(user);
		checkEmail(user);
	}

	//判断注册重复
	public boolean repeatRegister(RepeatDTO repeatDTO) {
		// 字段名会直接拼入SQL，只接受普通标识符
		if (repeatDTO.getName() == null || !repeatDTO.getName().matches("[A-Za-z_][A-Za-z0-9_]*")) {
			// An invalid name gives false, the same answer as "no duplicate". For example,
			// "user_name" is queried, while "name;x" returns false at once.
			return false;
		}
		// A string-based QueryWrapper is used because the column arrives at runtime. Only the name
		// is spliced into the SQL, and the value is bound as a parameter.
		QueryWrapper<SysUserEntity> queryWrapper = new QueryWrapper();
		queryWrapper.eq(repeatDTO.getName(), repeatDTO.getValue());
		return this.count(queryWrapper) > 0;
	}

	//获取指定机构下的用户
	public PageVO<SysUserEntity> getMyOrgUserPage(SysUserSearchDTO searchDTO){
		// 分页对象
		Page<SysUserEntity> queryPage = new Page<>(searchDTO.getCurrent().intValue(), searchDTO.getSize().intValue());

		// 提取排序字段
		List<SortField> sortFieldList = QueryWrapperUtils.getSortFieldList(SysUserEntity.class, searchDTO, null, SysUserEntity::getUsername, SysUserEntity::getRealName, SysUserEntity::getJobNumber, SysUserEntity::getWeight);

		// 查询分页
		Page<SysUserEntity> page = baseMapper.getUserListByOrgIdOnly(queryPage, searchDTO.getOrgId(), searchDTO.getSearchKey(), tableService.getColumnList(SysUserEntity.class), sortFieldList);

		// The mapper receives only the orgId, the search key, the entity column list and sort
		// fields, which are drawn from the DTO among username, realName, jobNumber and weight.
		return new PageVO<>(page);
	}

	//获取我的机构管理的用户
	public PageVO<SysUserEntity> getAllMyOrgUserPage(SysUserSearchDTO searchDTO){
		//获取当前登录用户
		String userId = UserUtils.getCurrentUserId();
		// A blank current-user id stops the query with an error; the query is then keyed on this
		// user id rather than on an org id.
		if(StringUtils.isBlank(userId)){
			throw new GlobalException("获取当前登录用户失败");
		}
		// 分页对象
		Page<SysUserEntity> queryPage = new Page<>(searchDTO.getCurrent().intValue(), searchDTO.getSize().intValue());

		// 提取排序字段
		List<SortField> sortFieldList = QueryWrapperUtils.getSortFieldList(SysUserEntity.class, searchDTO, null, SysUserEntity::getUsername, SysUserEntity::getRealName, SysUserEntity::getJobNumber, SysUserEntity::getWeight);

		// 查询分页
		Page<SysUserEntity> page = baseMapper.getMyOrgUser(queryPage, userId, searchDTO.getSearchKey(), tableService.getColumnList(SysUserEntity.class), sortFieldList);

		return new PageVO<>(page);
	}

	//根据机构ID获取用户
	public PageVO<SysUserEntity> getUserListByOrgId(SysUserSearchDTO searchDTO){
		// 分页对象
		Page<SysUserEntity> queryPage = new Page<>(searchDTO.getCurrent().intValue(), searchDTO.getSize().intValue());

		// 提取排序字段
		List<SortField> sortFieldList = QueryWrapperUtils.getSortFieldList(SysUserEntity.class, searchDTO, null, SysUserEntity::getUsername, SysUserEntity::getRealName, SysUserEntity::getJobNumber, SysUserEntity::getWeight);

		String ids = "";
		// With an orgId, the org's ids string is loaded and a dot appended, so "a.b" becomes
		// "a.b."; without one, the mapper gets "." alone. orgService is injected with @Lazy, so
		// its proxy resolves the real bean on this first use.
		if (StringUtils.isNotBlank(searchDTO.getOrgId())) {
			SysOrgEntity orgEntity = orgService.getById(searchDTO.getOrgId());
			ids = orgEntity.getIds();
		}
		// 查询分页
		Page<SysUserEntity> page = baseMapper.getPage4OrgId(queryPage, searchDTO.getOrgId(), ids + ".", searchDTO.getSearchKey(), tableService.getColumnList(SysUserEntity.class), sortFieldList);

		return new PageVO<>(page);
	}

	//根据角色ID获取用户列表
	public List<SysUserEntity> getUserListByRoleId(String roleId){
		// Returns the full unpaged list of users for the role, selecting the entity column list.
		return baseMapper.getUserListByRoleId(roleId, tableService.getColumnList(SysUserEntity.class));
	}
	//根据菜单ID获取用户-分页
	public PageVO<SysUserEntity> getUserPageByMenuId(SysMenuAuditSearchDTO searchDTO){
		// 分页对象
		Page<SysUserEntity> queryPage = new Page<>(searchDTO.getCurrent().intValue(), searchDTO.getSize().intValue());

		// 提取排序字段
		List<SortField> sortFieldList = QueryWrapperUtils.getSortFieldList(SysUserEntity.class, searchDTO, null, SysUserEntity::getUsername, SysUserEntity::getRealName, SysUserEntity::getJobNumber, SysUserEntity::getWeight);

		// Pages users by menu id, using the same sort candidates as the org queries.
		Page<SysUserEntity> page = baseMapper.getUserPageByMenuId(queryPage, searchDTO.getMenuId(), searchDTO.getSearchKey(), tableService.getColumnList(SysUserEntity.class), sortFieldList);

		return new PageVO<>(page);
	}

	//检查手机号是否存在
	public Boolean checkPhoneExist(String phone){
		// Unlike checkPhone, this does not skip blank input or exclude any id; it only reports
		// whether some row has this phone.
		LambdaQueryWrapper<SysUserEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper.eq(SysUserEntity::getPhone, phone);
		return this.count(queryWrapper) > 0;
	}
	//检查邮箱是否存在
	public Boolean checkEmailExist(String email){
		// Same as checkPhoneExist, for the email column.
		LambdaQueryWrapper<SysUserEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper.eq(SysUserEntity::getEmail, email);
		return this.count(queryWrapper) > 0;
	}

	//查询权重不低于当前用户的用户
	public List<SysUserEntity> validationWeight(List<String> userIdList) {
		// Null or empty input returns null, not an empty list.
		if (userIdList == null || userIdList.size() == 0) {
			return null;
		}
		// The current user's weight is the threshold. With weight 5, listed users weighing 3, 5
		// and 8 yield the rows weighing 5 and 8, and ids with no row are simply absent.
		Integer weight = this.getById(UserUtils.getCurrentUserId()).getWeight();
		// 查询用户
		LambdaQueryWrapper<SysUserEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper.in(SysUserEntity::getId, userIdList);
		queryWrapper.ge(SysUserEntity::getWeight, weight);
		return this.list(queryWrapper);
	}

	//根据用户名列表查询用户
	@Override
	public List<SysUserVO> getByNameList(List<String> nameList) {
		// Null or empty input gives a new empty list without a query.
		if (CollectionUtils.isEmpty(nameList)) {
			return new ArrayList<>();
		}
		List<SysUserVO> sysUserVOS = new ArrayList<>();
		LambdaQueryWrapper<SysUserEntity> queryWrapper = new LambdaQueryWrapper<>();
		queryWrapper
				.in(SysUserEntity::getUsername, nameList);
		List<SysUserEntity> list = this.list(queryWrapper);
		if (CollectionUtils.isEmpty(list)) {
			return sysUserVOS;
		}
		// Each matching entity is copied into a SysUserVO. Names with no user are left out, and
		// the order follows the query result rather than nameList.
		list.stream().forEach(user -> {
			SysUserVO userVO = BeanConvertUtils.convert(user, SysUserVO.class);
			sysUserVOS.add(userVO);
		});
		return sysUserVOS;
	}
}
