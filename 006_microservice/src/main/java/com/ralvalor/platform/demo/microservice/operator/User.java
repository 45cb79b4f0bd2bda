/*
 * Holds a user's id, name and age with no behaviour; boxed types let each field stay null when
 * unset.
 */
package com.ralvalor.platform.demo.microservice.operator;

/**
 * 用户，对应表user
 */
public class User {

    private Integer id;

    private String name;

    private Integer age;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }
}
