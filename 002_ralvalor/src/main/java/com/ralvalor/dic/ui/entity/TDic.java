/*
 * JPA entity for table t_dic, holding one dictionary item per row. Root items and their children
 * share the table and are told apart by parentCode and rootCode. DicCacheUtil copies id, code,
 * name, parentCode and rootCode of each item into the maps it builds for views.
 */
package com.ralvalor.dic.ui.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * 字典项：根字典项的parentCode、rootCode为NO_PARENT_CODE，其余字典项的rootCode为其根字典项的编码
 */
@Entity
@Table(name = "t_dic")
public class TDic implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database identity column assigns the id on insert, so it stays null until the entity is
     * persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** 编码 */
    @Column(length = 64, nullable = false)
    private String code;

    /** 名称 */
    @Column(length = 128)
    private String name;

    /** 上级编码 */
    @Column(length = 64)
    private String parentCode;

    /** 根字典项编码 */
    @Column(length = 64)
    private String rootCode;

    /** 是否多级（树形） */
    private boolean multLevel;

    /** 创建时间 */
    @Temporal(TemporalType.TIMESTAMP)
    private Date createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public String getRootCode() {
        return rootCode;
    }

    public void setRootCode(String rootCode) {
        this.rootCode = rootCode;
    }

    /**
     * Backed by a primitive, so an item whose flag was never set reads false rather than null.
     */
    public boolean isMultLevel() {
        return multLevel;
    }

    public void setMultLevel(boolean multLevel) {
        this.multLevel = multLevel;
    }

    /**
     * Returns the entity's own Date object, so changing it changes the entity's value.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
