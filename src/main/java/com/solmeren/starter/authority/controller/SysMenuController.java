/*
 * Handles menu administration under /sys/menu. It offers tree and child queries, the current
 * user's navigation list with tip text filled in, single lookups, create, update and delete,
 * parent pickers, and a batch pass that re-derives stored menu fields. Reads and writes go through
 * the menu service, and the module service is used only to group the full tree by module. Create
 * and update first run bean validation for their group and then the private validate method,
 * before converting the DTO and saving it. The bean is registered when the gc.starter.component
 * property named SysMenuController is absent or equals that name.
 */
package com.solmeren.starter.authority.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.solmeren.starter.common.annation.SysLog;
import com.solmeren.starter.common.dto.SearchDTO;
import com.solmeren.starter.common.entity.SysMenuEntity;
import com.solmeren.starter.common.entity.SysModuleEntity;
import com.solmeren.starter.common.exception.GlobalException;
import com.solmeren.starter.common.module.menu.dto.SysMenuDTO;
import com.solmeren.starter.common.module.menu.dto.SysMenuSelectDTO;
import com.solmeren.starter.common.module.menu.vo.SysMenuVO;
import com.solmeren.starter.common.utils.BeanConvertUtils;
import com.solmeren.starter.common.utils.SpringContextUtils;
import com.solmeren.starter.common.utils.UserUtils;
import com.solmeren.starter.common.validator.ValidatorUtils;
import com.solmeren.starter.common.validator.group.Insert;
import com.solmeren.starter.common.validator.group.Update;
import com.solmeren.starter.common.vo.R;
import com.solmeren.starter.core.controller.SuperController;
import com.solmeren.starter.core.service.ISysMenuService;
import com.solmeren.starter.core.service.ISysMenuTipService;
import com.solmeren.starter.core.service.ISysModuleService;
import com.google.common.collect.Lists;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiSort;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.MediaType;
import org.springframework.scheduling.annotation.Async;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 菜单管理
 */
@RestController
@RequestMapping("/sys/menu")
@ConditionalOnProperty(prefix = "gc.starter.component", name = "SysMenuController", havingValue = "SysMenuController", matchIfMissing = true)
@Api(tags = "菜单")
@ApiSort(value = 80)
public class SysMenuController extends SuperController {

    /**
     * Used by the navigation endpoint to record tip lookups that fail.
     */
    private static final Logger log = LoggerFactory.getLogger(SysMenuController.class);

    @Autowired
    private ISysMenuService menuService;

	/**
	 * Read only by the grouped tree endpoint, which lists every module.
	 */
	@Resource
	private ISysModuleService moduleService;

    /**
     * 获取菜单树
     * @param  searchDTO 查询对象
     * @return List<SysMenuEntity>
     */
    @GetMapping("/tree")
    @RequiresPermissions("sys:menu:tree")
    @ApiOperation(value = "菜单树", position = 10, notes = "菜单树", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<List<SysMenuEntity>> getMenuTree(SearchDTO searchDTO){
        List<SysMenuEntity> menuList = menuService.getMenuList(searchDTO);
        return success(menuList);
    }

	/**
	 * 获取全部菜单树，按模块分组
	 * @return List<SysMenuVO>
	 */
	@GetMapping("/treeList")
	@RequiresPermissions("sys:menu:tree")
	@ApiOperation(value = "菜单树", position = 10, notes = "获取全部菜单树", produces = MediaType.APPLICATION_JSON_VALUE)
	public R<List<SysMenuVO>> getMenuTree(String terminal){
		// All menus for the terminal are loaded in one call and nested by transToTree; module
		// grouping happens afterwards in this method.
		List<SysMenuEntity> menuList = menuService.getMenuList("", terminal);
		List<SysMenuVO> rootVoList = menuService.transToTree(menuList);
		List<SysMenuVO> rootVoListWithModule = Lists.newArrayList();
		// Every module gets a synthetic node even if no root menu belongs to it, so the result has
		// one entry per module, possibly with empty children.
		List<SysModuleEntity> modules = moduleService.list();
		for (SysModuleEntity module : modules) {
			SysMenuVO menuVO = new SysMenuVO();
			// The grouping node's id is the module id prefixed with '-', e.g. module id 7 gives
			// "-7", marking it as a module rather than a menu.
			menuVO.setId("-" + module.getId());
			menuVO.setName(module.getModuleName());
			List<SysMenuVO> children = Lists.newArrayList();
			for (SysMenuVO vo : rootVoList) {
				// Only top-level tree nodes are matched, so nested menus travel with their roots.
				// A root whose module code matches no module is left out, and a null module code
				// on a root throws NullPointerException.
				if (vo.getModuleCode().equals(module.getModuleCode())) {
					children.add(vo);
				}
			}
			menuVO.setChildren(children);
			rootVoListWithModule.add(menuVO);
		}
		return success(rootVoListWithModule);
	}

	/**
	 * 根据模块编码获取菜单树
	 * @return List<SysMenuVO>
	 */
	@GetMapping("/treeList/{moduleCode}")
	@RequiresPermissions("sys:menu:tree")
	@ApiOperation(value = "菜单树", position = 10, notes = "根据模块编码获取模块的菜单树", produces = MediaType.APPLICATION_JSON_VALUE)
	public R<List<SysMenuVO>> getMenuTreeByModule(@PathVariable("moduleCode") String moduleCode, String terminal){
		// Same as the grouped tree, but restricted to the module code taken from the path and
		// returned without module nodes.
		List<SysMenuEntity> menuList = menuService.getMenuList(moduleCode, terminal);
		List<SysMenuVO> rootVoList = menuService.transToTree(menuList);
		return success(rootVoList);
	}

    /**
     * 获取子菜单
     * @param  parentId 父ID
     * @return List<SysMenuEntity>
     */
    @GetMapping("/directChildren/{parentId}")
	@RequiresPermissions("sys:menu:tree")
    @ApiOperation(value = "获取指定菜单子菜单", position = 10, notes = "获取指定菜单子菜单(用于懒加载)", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<List<SysMenuEntity>> directChildren(@PathVariable("parentId") String parentId, SearchDTO searchDTO){
        // Returns one level only, for lazy loading in the client; searchDTO carries the extra
        // filters.
        List<SysMenuEntity> childrenList = menuService.getByParentId(parentId, searchDTO);
        return success(childrenList);
    }

    /**
     * 获取用户导航权限信息
     * @param  searchDTO 查询对象
     * @return List<SysMenuEntity>
     */
    @GetMapping("/nav/list")
    @ApiOperation(value = "用户能访问的菜单权限", position = 20, notes = "用户能访问的菜单权限", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<List<SysMenuEntity>> getNavList(SearchDTO searchDTO){
    	// No permission annotation here; the menus are limited by the current user's id passed to
    	// the service.
    	String moduleCode = searchDTO.getModuleCode();
		String terminal = searchDTO.getTerminal();
        List<SysMenuEntity> list = menuService.getNavMenuListByTerminal(UserUtils.getCurrentUserId(), moduleCode, terminal);
        // CollectionUtils.isEmpty is also true for null, so an empty or null list is returned
        // unchanged.
        if(CollectionUtils.isEmpty(list)){
            return success(list);
        } else {
			for(SysMenuEntity menu : list){
				// Menus with tips disabled keep whatever tip content the service returned.
				if(menu.getTipDisabled()){
					continue;
				}
				// tipFrom picks the tip source. With 2, tipScript names a Spring bean that
				// produces the tip. With 1, only a warning is logged. With 3, tipScript itself is
				// the tip text. Any other value leaves the content untouched.
				Integer tipFrom = menu.getTipFrom();
				if(2 == tipFrom){
					try{
						String beanName = menu.getTipScript();
						// The bean must be registered under that name and implement
						// ISysMenuTipService, otherwise the lookup throws and is caught below.
						ISysMenuTipService menuTipService = SpringContextUtils.getBean(beanName, ISysMenuTipService.class);
						String tip = menuTipService.getTip();
						menu.setTipContent(tip);
					}catch(Exception e){
						// A failure is logged per menu and the loop continues, so the other menus
						// still get tips and the request still succeeds.
						log.error("菜单:{} 获取提醒内容失败,{}", menu.getName(), menu);
						log.error(ExceptionUtils.getStackTrace(e));
					}
				} else if(1 == tipFrom){
					log.warn("暂不支持SQL，可以通过SpringBean实现");
				} else if(3 == tipFrom){
					// 直接使用静态配置的内容
					String content = menu.getTipScript();
					menu.setTipContent(content);
				}
			}
			return success(list);
        }
    }


    /**
     * 获取菜单信息
     * @param  id 菜单ID
     * @return 菜单信息
     */
    @GetMapping("/{id}")
    @ApiOperation(value = "获取菜单详情", position = 50, notes = "获取菜单详情", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<SysMenuVO> getInfo(@ApiParam(name="菜单ID", value = "菜单ID", required = true)@PathVariable("id") String id){
        SysMenuEntity menu = menuService.getById(id);
        // The entity is exposed to the client as a view object.
        SysMenuVO vo = BeanConvertUtils.convert(menu, SysMenuVO.class);
        return success(vo);
    }

    /**
     * 添加菜单
     * @param  menuDTO DTO传输对象
     * @return String 新增菜单ID
     */
    @SysLog(value = "新增菜单", type = 1)
    @PostMapping
    @RequiresPermissions("sys:menu:add")
    @ApiOperation(value = "新增", position = 30, notes = "新增", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<String> add(@ApiParam(name="新增对象", value = "传入Json对象", required = true)@RequestBody SysMenuDTO menuDTO){
        // 模型校验
        ValidatorUtils.validateEntity(menuDTO, Insert.class);
		// Runs after group validation; any GlobalException it throws aborts the request before
		// conversion and saving.
		validate(menuDTO);
        SysMenuEntity entity = BeanConvertUtils.convert(menuDTO, SysMenuEntity.class);
        // The returned id is read from this entity after add, so the service must set it on the
        // object passed in.
        menuService.add(entity);
        return success(entity.getId());
    }

    /**
     * 修改菜单
     * @param  menuDTO 菜单DTO对象
     */
    @RequiresPermissions("sys:menu:update")
    @SysLog(value = "更新菜单", type = 3)
    @PostMapping("/update")
    @ApiOperation(value = "更新", position = 40, notes = "更新", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Void> update(@ApiParam(name="更新对象", value = "传入Json对象", required = true)@RequestBody SysMenuDTO menuDTO){
        // 模型校验
        ValidatorUtils.validateEntity(menuDTO, Update.class);
		// Applies the same path, code and parent rules as add.
		validate(menuDTO);

        menuService.update(BeanConvertUtils.convert(menuDTO, SysMenuEntity.class));
        return success();
    }

    /**
     * 删除菜单，存在子级时不允许删除
     * @param  id 菜单ID
     */
    @RequiresPermissions("sys:menu:delete")
    @SysLog(value = "删除指定菜单", type = 2)
    @PostMapping("/delete/{id}")
    @ApiOperation(value = "删除", position = 50, notes = "删除", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<Void> deleteById(@ApiParam(name="菜单ID", value = "多个之间使用-分隔", required = true) @PathVariable("id") String id){
       // 校验
        List<SysMenuEntity> menuList = menuService.getByParentId(id);
        // Only direct children are checked; a menu that has any child is refused and nothing is
        // deleted.
        if(!menuList.isEmpty()){
            return R.error("请先删除子级数据");
        }
        menuService.deleteById(id);
        return success();
    }

    /**
     * 选择菜单
     * @return 以一级目录为根的菜单树
     */
    @PostMapping("/select")
	@RequiresPermissions("sys:menu:select")
    @ApiOperation(value = "选择菜单", position = 60, notes = "添加、修改菜单的时候，选择上级菜单接口", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<SysMenuVO> select(@RequestBody SysMenuSelectDTO selectDTO){
        // The tree is placed under a synthetic root with id "0", the same id validate treats as
        // having no parent, so choosing the root makes a top-level menu.
        List<SysMenuEntity> list = menuService.getMenuByType(selectDTO.getModuleCode(), 0, 1);
        List<SysMenuVO> rootVoList = menuService.transToTree(list);
        SysMenuVO root = new SysMenuVO();
        root.setId("0");
        root.setName("一级目录");
        root.setParentId("0");
        root.setChildren(rootVoList);
        return success(root);
    }


    /**
     * 选择指定模块中的目录
     * @return 以一级目录为根的目录树
     */
    @PostMapping("/select/catalogue")
	@RequiresPermissions("sys:menu:select")
    @ApiOperation(value = "选择目录，可排除指定目录", position = 70, notes = "选择目录，可排除指定目录", produces = MediaType.APPLICATION_JSON_VALUE)
    public R<SysMenuVO> selectCatalogue(@RequestBody SysMenuSelectDTO selectDTO){
        List<SysMenuEntity> list = menuService.getParentSelectMenu(selectDTO.getModuleCode());
	    // Removes only the entry whose id equals excludeId; its descendants stay in the list and
	    // are left to transToTree.
	    if(StringUtils.isNotBlank(selectDTO.getExcludeId())){
		    list = list.stream().filter(menu -> !menu.getId().equals(selectDTO.getExcludeId())).collect(Collectors.toList());
	    }
        List<SysMenuVO> rootVoList = menuService.transToTree(list);
        SysMenuVO root = new SysMenuVO();
        root.setId("0");
        root.setName("一级目录");
        // This root's parentId is "-1", while the plain select endpoint uses "0".
        root.setParentId("-1");
        root.setChildren(rootVoList);
        return success(root);
    }

	/**
	 * 通过异步方式，分批初始化菜单表数据
	 */
	@Async
	@RequiresPermissions("sys:menu:update")
	@GetMapping("/initMenuData")
	@ApiOperation(value = "初始化菜单表数据", position = 150, notes = "初始化菜单表数据,如ids、names、codes、has_children", produces = MediaType.APPLICATION_JSON_VALUE)
	public void initMenuData() {
		// Rows are processed in pages of 1000, and the loop runs num+1 times. For example, a count
		// of 2500 gives num 2 and offsets 0, 1000 and 2000; a count of exactly 2000 also gives
		// three passes, and the last one is empty. With a count of 0 or less the method returns at
		// once.
		int count = menuService.count();
		if(count <= 0) return;
		int size = 1000;
		int num = count / size;
		for (int i = 0; i <= num; i++) {
			LambdaQueryWrapper<SysMenuEntity> queryWrapper = new LambdaQueryWrapper<>();
			int start = i * size;
			// Ordering by id keeps the pages consistent between queries; last appends the raw
			// "limit offset,size" clause to the SQL.
			queryWrapper.orderByAsc(SysMenuEntity::getId).last(String.format("limit %s,%s", start, size));
			List<SysMenuEntity> list = menuService.list(queryWrapper);
			for (SysMenuEntity menuEntity : list) {
				// Each row is re-derived separately through the service.
				menuService.initMenuData(menuEntity);
			}
		}
	}

	/**
	 * 传入对象进行预校验
	 * @param menuDTO 菜单DTO对象
	 */
    private void validate(SysMenuDTO menuDTO) {
		// Only type 1 entries need a non-blank path that starts with '/' and a non-blank code;
		// other types skip these checks.
		int type = menuDTO.getType();
		String path = menuDTO.getPath();
		// 菜单需要校验的逻辑
		if(type == 1) {
			// 判断path访问路径是否为空
			if(StringUtils.isBlank(path)){
				throw new GlobalException("访问路径不能为空");
			}
			// 判断访问路径是否/开头
			if(!path.startsWith("/")){
				throw new GlobalException("访问路径必须以/开头");
			}
			// 判断code是否为空
			if(StringUtils.isBlank(menuDTO.getCode())){
				throw new GlobalException("菜单编码不能为空");
			}
		}

		// 上级检验逻辑
		int parentType;
	    SysMenuEntity parentMenu = null;
		// A parentId of "0" means top level and counts as a catalogue parent, so parentMenu stays
		// null.
		if("0".equals(menuDTO.getParentId())){
			// 目录
			parentType = 0;
		} else {
			// 判断上级是否存在
			parentMenu = menuService.getById(menuDTO.getParentId());
			if(parentMenu == null){
				throw new GlobalException("上级不存在");
			}
			// Any other parent must exist, and its type drives the checks below.
			parentType = parentMenu.getType();
		}

		// When parentType is 0 the condition stops before getMergeRoute, so the null parentMenu of
		// a top-level entry is never read. Otherwise the parent must have a non-zero mergeRoute.
		// For example, type 1 under a type-1 parent with mergeRoute 0 is rejected, but with
		// mergeRoute 1 it is accepted. Types other than 0 and 1 skip the parent check.
		if(type == 0 && parentType != 0
				&& 0 == parentMenu.getMergeRoute()){
			throw new GlobalException("目录上级只能为目录或聚合路由类型");
		}
		if(type == 1 && parentType != 0
				&& 0 == parentMenu.getMergeRoute()){
			throw new GlobalException("菜单上级只能为目录或聚合路由类型");
		}
    }

	/**
	 * 校验是否包含中文
	 * @param value 待校验的字符串
	 * @return 包含中文时返回true
	 */
	private boolean hasChinese(String value){
		// Matches one character in the CJK range U+4E00 to U+9FA5, and find returns true at the
		// first such character.
		String regex = "[\u4e00-\u9fa5]";
		Pattern pattern = Pattern.compile(regex);
		Matcher match = pattern.matcher(value);
		return match.find();
	}

	public static void main(String[] args) {
		// Splitting "/iframe/upload" on '/' keeps the leading empty element, giving "", iframe and
		// upload, so the second line prints 3.
		System.out.println(Arrays.stream("/iframe/upload".split("/")).collect(Collectors.toList()));
		System.out.println("/iframe/upload".split("/").length);
	}

}
