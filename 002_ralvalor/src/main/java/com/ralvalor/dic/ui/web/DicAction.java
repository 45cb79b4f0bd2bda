/*
 * Serves the web requests for the dictionary maintenance screens and the dictionary picker popups.
 * Tree requests turn TDic records from DicBusiness into maps of id, code, parentCode, rootCode,
 * name and isParent, serialised to JSON. The first call loads the root nodes, and each expanded
 * node is then loaded on demand. List, add, edit, save, update, check and delete requests pass
 * form data through DicBusiness. Picker requests read from DicCacheUtil instead, and pick a tree
 * or list view depending on whether the root dictionary is multi-level. Handlers with a try block
 * wrap any exception into a ServiceException carrying its own code and message.
 */
package com.ralvalor.dic.ui.web;

import com.ralvalor.dic.cache.DicCacheUtil;
import com.ralvalor.dic.ui.business.DicBusiness;
import com.ralvalor.dic.ui.entity.TDic;
import com.ralvalor.platform.core.ServiceException;
import com.ralvalor.platform.web.action.BaseAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * @ClassName DicAction.java
 * @Description 字典项action
 */
@Controller
public class DicAction extends BaseAction {
	/**
	 * Business service for all database reads and writes here; the two picker handlers do not use
	 * it and read from DicCacheUtil instead.
	 */
	@Autowired
	private DicBusiness dicBusiness;
	
	@RequestMapping("/system/dic/index.do")
	public String index(ModelMap model) {
		try {
			// 加载所有根节点
			List<Map<String, Object>> dicTreeItems = new ArrayList<Map<String, Object>>();
			Map<String, Object> dicTreeItem = null;
			// Passing the sentinel as both parent code and root code selects the top-level
			// dictionaries.
			List<TDic> dices = dicBusiness.queryDicTreeItems("NO_PARENT_CODE", "NO_PARENT_CODE");
			for (TDic dic : dices) {
				dicTreeItem = new HashMap<String, Object>();
				dicTreeItem.put("id", dic.getId());
				dicTreeItem.put("code", dic.getCode());
				dicTreeItem.put("parentCode", dic.getParentCode());
				dicTreeItem.put("rootCode", dic.getRootCode());
				dicTreeItem.put("name", dic.getName());
				// Roots are always flagged as parents, so the tree shows them as expandable and
				// asks getDices.do for their children when opened.
				dicTreeItem.put("isParent", true);
				dicTreeItems.add(dicTreeItem);
			}
			model.addAttribute("dicTree", toJsonStr(dicTreeItems));
			return "system/dic/index";
		} catch (Exception e) {
			throw ServiceException.create(335816800, "查询字典出错", e);
		}
	}
	
	@RequestMapping("/system/dic/getDices.do")
	public void getDices(String pCode, String rCode, HttpServletResponse response) {
		try {
			// When rCode is the sentinel, the expanded node is itself a root, so its own code
			// pCode serves as the root code. For example, pCode "SEX" with rCode "NO_PARENT_CODE"
			// looks up and queries under root "SEX".
			TDic rootDic = dicBusiness.getDicByCode("NO_PARENT_CODE".equals(rCode) ? pCode : rCode);
			// A root dictionary that cannot be found counts as single-level, so its children are
			// shown as leaves.
			boolean isMultiLevel = rootDic != null && rootDic.isMultLevel();
			List<Map<String, Object>> dicTreeItems = new ArrayList<Map<String, Object>>();
			Map<String, Object> dicTreeItem = null;
			List<TDic> dices = dicBusiness.queryDicTreeItems(pCode, "NO_PARENT_CODE".equals(rCode) ? pCode : rCode);
			for (TDic dic : dices) {
				dicTreeItem = new HashMap<String, Object>();
				dicTreeItem.put("id", dic.getId());
				dicTreeItem.put("code", dic.getCode());
				dicTreeItem.put("parentCode", dic.getParentCode());
				dicTreeItem.put("rootCode", dic.getRootCode());
				dicTreeItem.put("name", dic.getName());
				dicTreeItem.put("isParent", isMultiLevel);
				dicTreeItems.add(dicTreeItem);
			}
			renderJson(response, toJsonStr(dicTreeItems));
		} catch (Exception e) {
			throw ServiceException.create(335816801, "查询子级字典出错", e);
		}
	}
	
	@RequestMapping("/system/dic/list.do")
	public String list(TDic searchDic, Integer pageSize, Integer pageNo, ModelMap model) {
		try {
			// This follows the same sentinel rule as getDices: a search started from a root node
			// uses its parentCode as the root code before the page is queried.
			searchDic.setRootCode("NO_PARENT_CODE".equals(searchDic.getRootCode()) ? 
					searchDic.getParentCode() : searchDic.getRootCode());
			model.addAttribute("pagination", dicBusiness.queryDices(searchDic, pageSize, pageNo));
			model.addAttribute("searchDic", searchDic);
			return "system/dic/list";
		} catch (Exception e) {
			throw ServiceException.create(335816802, "查询字典下级列表出错", e);
		}
	}
	
	@RequestMapping("/system/dic/add.do")
	public String add(String pCode, String rCode, ModelMap model) {
		model.addAttribute("pCode", pCode);
		model.addAttribute("rCode", rCode);
		return "system/dic/add";
	}
	
	@RequestMapping("/system/dic/save.do")
	public String save(TDic dic, ModelMap model) {
		try {
			dicBusiness.saveDic(dic);
			// The saved code is handed to the tip view; the success message below is only added if
			// saving did not throw.
			model.addAttribute("code", dic.getCode());
		} catch (Exception e) {
			throw ServiceException.create(335816803, "保存字典出错", e);
		}
		model.addAttribute("msg", "字典保存成功");
		return "system/dic/tip";
	}
	
	@RequestMapping("/system/dic/checkCode.do")
	public void checkCode(String code, String rootCode, Long id, HttpServletResponse response) {
		String pass = "success";
		try {
			// Renders "success" when the code is not taken, otherwise a message naming the
			// duplicate code.
			pass = dicBusiness.checkCodeNotExist(code, rootCode, id) ? "success" : "编码：" + code + "已存在";
		} catch (Exception e) {
			throw ServiceException.create(335816804, "检查字典编码是否重复出错", e);
		}
		renderJson(response, pass);
	}
	
	@RequestMapping("/system/dic/edit.do")
	public String edit(Long dicId, ModelMap model) {
		// There is no try block here, so a failing lookup propagates unwrapped.
		model.addAttribute("dic", dicBusiness.getDic(dicId));
		return "system/dic/edit";
	}
	
	@RequestMapping("/system/dic/update.do")
	public String update(TDic dic, ModelMap model) {
		try {
			dicBusiness.updateDic(dic);
			model.addAttribute("code", dic.getCode());
		} catch (Exception e) {
			throw ServiceException.create(335816805, "编辑保存字典出错", e);
		}
		model.addAttribute("msg", "字典保存成功");
		return "system/dic/tip";
	}
	
	@RequestMapping("/system/dic/del.do")
	public void del(Long dicId, HttpServletResponse response) {
		try {
			dicBusiness.delDicById(dicId);
		} catch (Exception e) {
			throw ServiceException.create(335816806, "删除字典出错", e);
		}
		// The plain text "success" is only written when deletion did not throw.
		renderText(response, "success");
	}
	
	@RequestMapping("/protecte/dicPicker.do")
	public String dicPicker(String rootCode, Boolean showClear, String value, ModelMap model) {
		try {
			model.addAttribute("showClear", showClear);
			TDic dic = DicCacheUtil.getDicByRoot(rootCode);
			if (dic == null) {
				// The surrounding catch catches this exception and rethrows it as a
				// ServiceException, keeping it as the cause.
				throw new NullPointerException(rootCode + "对应的字典项不存在，请联系管理员添加对应的字典项");
			} else if (dic.isMultLevel()) {
				// Multi-level roots get a tree built from JSON. Flat roots get a plain list plus
				// value, which is passed on as the current selection.
				model.addAttribute("dicTree", toJsonStr(DicCacheUtil.getDicListByRoot(rootCode)));
				return "protecte/dicTree";
			} else {
				model.addAttribute("dicList", DicCacheUtil.getDicListByRoot(rootCode));
				model.addAttribute("value", value);
				return "protecte/dicList";
			}
		} catch (Exception e) {
			throw ServiceException.create(335816807, "打开字典树下拉选择框出错", e);
		}
	}
	
	@RequestMapping("/protecte/dicPickerCheckbox.do")
	public String dicPickerCheckbox(String rootCode, String value, ModelMap model) {
		try {
			TDic dic = DicCacheUtil.getDicByRoot(rootCode);
			if (dic == null) {
				throw new NullPointerException(rootCode + "对应的字典项不存在，请联系管理员添加对应的字典项");
			} else if (dic.isMultLevel()) {
				// The cache is given value along with the root, and only the map's values are
				// sent: as JSON for the tree, or as the raw collection for the flat checkbox list.
				model.addAttribute("dicTree", toJsonStr(DicCacheUtil.getDicMapByRoot(rootCode, value).values()));
				return "protecte/dicTreeCheckbox";
			} else {
				model.addAttribute("dicList", DicCacheUtil.getDicMapByRoot(rootCode, value).values());
				return "protecte/dicListCheckbox";
			}
		} catch (Exception e) {
			throw ServiceException.create(335816808, "打开字典多选树下拉选择框出错", e);
		}
	}
}
