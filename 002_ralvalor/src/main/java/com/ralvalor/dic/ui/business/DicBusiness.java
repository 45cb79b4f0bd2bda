package com.ralvalor.dic.ui.business;

import com.ralvalor.dic.ui.entity.TDic;
import com.ralvalor.platform.datacenter.database.page.Pagination;

import java.util.List;

/**
 * @ClassName DicBusiness.java
 * @Description 字典项接口
 */
public interface DicBusiness {
	/**
	 * 查询字典树节点
	 * @param pCode
	 * @param rCode
	 * @return
	 */
	public List<TDic> queryDicTreeItems(String pCode, String rCode);
	
	/**
	 * 保存字典项
	 * @param dic
	 */
	public void saveDic(TDic dic);
	
	/**
	 * 检查字典编码是否已经存在
	 * @param code
	 * @param rootCode
	 * @param id
	 * @return
	 */
	public boolean checkCodeNotExist(String code, String rootCode, Long id);
	
	/**
	 * 分页查询字典项
	 * @param searchDic
	 * @param pageSize
	 * @param pageNo
	 * @return
	 */
	public Pagination queryDices(TDic searchDic, Integer pageSize, Integer pageNo);
	
	/**
	 * 获取单个字典项
	 * @param dicId
	 * @return
	 */
	public TDic getDic(Long dicId);
	
	/**
	 * 更新字典项
	 * @param dic
	 */
	public void updateDic(TDic dic);
	
	/**
	 * 删除字典项
	 * @param dicId
	 */
	public void delDicById(Long dicId);
	
	/**
	 * 根据根节点编码查找字典列表
	 * @param rootCode
	 * @return
	 */
	public List<TDic> queryDicListByRootCode(String rootCode);
	
	/**
	 * 根据编码获取单个字典项
	 * @param code
	 * @return
	 */
	public TDic getDicByCode(String code);
}
