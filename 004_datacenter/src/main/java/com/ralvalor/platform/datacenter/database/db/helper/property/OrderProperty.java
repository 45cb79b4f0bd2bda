/*
 * Collects Hibernate Criteria orders. createAsc starts with one ascending order on the named
 * property. getOrders returns a new array each call, so changing the array leaves the list alone.
 */
package com.ralvalor.platform.datacenter.database.db.helper.property;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.criterion.Order;

/**
 * 排序条件
 */
public class OrderProperty {

    private final List<Order> orders = new ArrayList<Order>();

    public static OrderProperty createAsc(String name) {
        OrderProperty orderProperty = new OrderProperty();
        orderProperty.orders.add(Order.asc(name));
        return orderProperty;
    }

    public Order[] getOrders() {
        return orders.toArray(new Order[orders.size()]);
    }
}
