/*
 * JPA entity for the dc_test_item table used by DaoTest. The database assigns the id on insert,
 * and name, qty and tag map to columns with the same names that DaoTest's SQL uses.
 */
package com.ralvalor.platform.datacenter.database.db;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/** 测试实体 */
@Entity
@Table(name = "dc_test_item")
public class TestItem {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    private Integer qty;
    private String tag;

    /**
     * No-argument constructor that JPA needs to build instances when it loads rows.
     */
    public TestItem() {
    }

    /**
     * Leaves id null so that the insert lets the database assign it.
     */
    public TestItem(String name, Integer qty, String tag) {
        this.name = name;
        this.qty = qty;
        this.tag = tag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getQty() {
        return qty;
    }

    public void setQty(Integer qty) {
        this.qty = qty;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
