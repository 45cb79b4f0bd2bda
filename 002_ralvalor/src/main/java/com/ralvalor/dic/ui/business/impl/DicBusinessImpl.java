/*
 * Stores, queries and deletes dictionary items as TDic rows through the inherited dcService,
 * linked into a tree by code, parentCode and rootCode. Save, update and delete each finish by
 * flushing DicCacheUtil for the affected root code, so cached dictionaries match the table. Delete
 * walks the tree depth-first, removing children before their parent.
 */
package com.ralvalor.dic.ui.business.impl;

import com.ralvalor.dic.cache.DicCacheUtil;
import com.ralvalor.dic.ui.business.DicBusiness;
import com.ralvalor.dic.ui.entity.TDic;
import com.ralvalor.platform.datacenter.business.BaseBusiness;
import com.ralvalor.platform.datacenter.database.db.helper.Finder;
import com.ralvalor.platform.datacenter.database.db.helper.property.OrderProperty;
import com.ralvalor.platform.datacenter.database.db.helper.property.QueryProperty;
import com.ralvalor.platform.datacenter.database.page.Pagination;
import com.ralvalor.platform.util.DateTimeUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * @ClassName DicBusinessImpl.java
 * @Description 字典项接口实现类
 */
@Service
public class DicBusinessImpl extends BaseBusiness implements DicBusiness {
	@Override
	public List<TDic> queryDicTreeItems(String pCode, String rCode) {
		return dcService.findByProperty(TDic.class, QueryProperty.create("parentCode", pCode).eq("rootCode", rCode), OrderProperty.createAsc("id"));
	}
	
	@Override
	public void saveDic(TDic dic) {
		dic.setCreateTime(DateTimeUtil.getCurrentTime());
		dcService.add(dic);
		// 刷新缓存的字典数据
		DicCacheUtil.flushDic(dic.getRootCode());
	}
	
	@Override
	public boolean checkCodeNotExist(String code, String rootCode, Long id) {
		// A code clashes with any item under the same root code, and also with any root item,
		// since those carry rootCode 'NO_PARENT_CODE'.
		Finder finder = Finder.create("from TDic where 1=1 and code=:code and (rootCode=:rootCode or rootCode='NO_PARENT_CODE')");
		finder.setParam("code", code);
		finder.setParam("rootCode", rootCode);
		// On edit the caller passes the item's own id, so the item is not counted as clashing with
		// its own code.
		if(id != null) {
			finder.append(" and id<>:id");
			finder.setParam("id", id);
		}
		int count = dcService.countQueryResult(finder);
		return count <= 0;
	}
	
	@Override
	public Pagination queryDices(TDic searchDic, Integer pageSize, Integer pageNo) {
		Finder finder = Finder.create("from TDic where 1=1");
		if (StringUtils.isNotBlank(searchDic.getParentCode())) {
			finder.append(" and parentCode=:pCode");
			finder.setParam("pCode", searchDic.getParentCode());
		}
		// The root code filter is always applied, while the parent filter is added only for a
		// non-blank parent code.
		finder.append(" and rootCode=:rCode");
		finder.setParam("rCode", searchDic.getRootCode());
		finder.append(" order by id");
		return dcService.queryForPage(finder, pageNo, pageSize);
	}

	@Override
	public TDic getDic(Long dicId) {
		return dcService.get(TDic.class, dicId);
	}

	@Override
	public void updateDic(TDic dic) {
		dcService.updateDefault(TDic.class, dic);
		// 刷新缓存的字典数据
		TDic originalDic = dcService.get(TDic.class, dic.getId());
		DicCacheUtil.flushDic(originalDic.getRootCode());
	}
	
	@Override
	public void delDicById(Long dicId) {
		// Loaded before deletion so its codes are still available for the child query and the
		// final cache flush.
		TDic dic = dcService.get(TDic.class, dicId);
		// 逐级删除本根字典下的子项（根字典项的子项以其编码为rootCode）
		for (TDic child : queryDicTreeItems(dic.getCode(), "NO_PARENT_CODE".equals(dic.getRootCode()) ? dic.getCode() : dic.getRootCode())) {
			// Each child recurses through its own subtree before its row is deleted.
			delDicById(child.getId());
		}
		dcService.deleteByPid(TDic.class, dicId);
		// 刷新缓存的字典数据
		DicCacheUtil.flushDic(dic.getRootCode());
	}
	
	@Override
	public List<TDic> queryDicListByRootCode(String rootCode) {
		return dcService.findByProperty(TDic.class, QueryProperty.create("rootCode", rootCode), OrderProperty.createAsc("id"));
	}
	
	@Override
	public TDic getDicByCode(String code) {
		return dcService.findUniqueByProperty(TDic.class, QueryProperty.create("code", code));
	}
}
