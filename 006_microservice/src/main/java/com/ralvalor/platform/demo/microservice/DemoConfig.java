/*
 * Configures the demo microservice by adding plugins in order: a C3p0 pool built from
 * h2.properties, a DbUtils plugin named h2 over that pool, an instance of each concrete operator
 * class implementing IPlugin, and a Spring context. afterStart then rebuilds a user table and
 * seeds it with two rows inside one transaction; main passes this config to MicroService.
 */
package com.ralvalor.platform.demo.microservice;

import com.ralvalor.platform.common.lite.kit.prop.Prop;
import com.ralvalor.platform.common.lite.kit.prop.PropKit;
import com.ralvalor.platform.demo.microservice.operator.User;
import com.ralvalor.platform.microservice.config.MicroServiceConfig;
import com.ralvalor.platform.microservice.core.MicroService;
import com.ralvalor.platform.microservice.db.Dao;
import com.ralvalor.platform.microservice.db.DbUtilsPlugin;
import com.ralvalor.platform.microservice.db.c3p0.C3p0Plugin;
import com.ralvalor.platform.microservice.db.tx.IAtom;
import com.ralvalor.platform.microservice.httpservice.operator.Operator;
import com.ralvalor.platform.microservice.kit.ClassKit;
import com.ralvalor.platform.microservice.plugin.IPlugin;
import com.ralvalor.platform.microservice.plugin.Plugins;
import com.ralvalor.platform.microservice.spring.SpringPlugin;

import java.lang.reflect.Modifier;
import java.sql.SQLException;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class DemoConfig extends MicroServiceConfig {

    @Override
    public void configPlugin(Plugins me) {
        Prop h2Prop = PropKit.use("h2.properties");
        C3p0Plugin dsH2 = new C3p0Plugin(h2Prop.getProperties());
        me.add(dsH2);
        DbUtilsPlugin h2Plugin = new DbUtilsPlugin("h2", dsH2);
        me.add(h2Plugin);
        try {
            // register every concrete plugin class found in the operator package
            for (Class<?> clazz : ClassKit.getClasses("com.ralvalor.platform.demo.microservice.operator")) {
                // Abstract classes are skipped because newInstance cannot build them; the others
                // need an accessible no-argument constructor. A class implementing IPlugin that is
                // not an Operator fails the cast.
                if (!Modifier.isAbstract(clazz.getModifiers()) && ClassKit.getAllInterfaces(clazz)
                        .contains(IPlugin.class)) {
                    me.add((Operator) clazz.newInstance());
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("初始化operator插件出错", e);
        }

        // The classpath*: prefix makes Spring load every matching file across all classpath roots
        // and jars, not just the first.
        String[] configLocations = { "classpath*:/META-INF/spring/applicationContext-*.xml",
                "classpath*:/applicationContext.xml" };
        ClassPathXmlApplicationContext ac = new ClassPathXmlApplicationContext(configLocations);
        me.add(new SpringPlugin(ac));
    }

    @Override
    public void afterStart() {
        try {
            // Dropping first lets the fixed ids 1 and 2 below never clash with rows left from an
            // earlier run.
            Dao.use().update("drop table if exists user");
            Dao.use().update("create table user(id int auto_increment, name varchar, age int)");
            Dao.use().tx(new IAtom() {
                @Override
                public boolean run() throws SQLException {
                    int count1 = Dao.use().update("insert into user values(1, 'amy', 30)");
                    User user = Dao.use().insert(User.class, "insert into user values(2, 'ben', 32)");
                    // True only when the first insert changed exactly one row and the second
                    // returned a User.
                    return count1 == 1 && user != null;
                }
            });
        } catch (SQLException e) {
            // The error is only printed, so the service keeps running even if seeding failed.
            System.err.println(e);
        }

    }

    public static void main(String[] args) {
        MicroService.me().init(new DemoConfig());
    }

}
