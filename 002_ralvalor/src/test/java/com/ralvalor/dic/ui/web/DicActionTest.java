/*
 * Drives the dictionary web controller through MockMvc against the real Spring context. Each test
 * builds a small tree of codes, then checks saving, code checks, tree and child listings, paging,
 * updates, deletes and the picker views. Tests run in transactions that Spring rolls back by
 * default, and a random prefix keeps codes apart between runs. Several assertions read
 * DicCacheUtil, so they also check that controller writes reach the cache.
 */
package com.ralvalor.dic.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.ralvalor.dic.cache.DicCacheUtil;
import com.ralvalor.dic.ui.entity.TDic;
import com.ralvalor.platform.core.ServiceException;
import com.ralvalor.platform.core.module.ModuleInitializer;
import com.ralvalor.platform.datacenter.database.page.Pagination;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.hibernate.SessionFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.WebApplicationContext;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration({ "classpath:applicationContext.xml", "classpath:spring-mvc.xml" })
@Transactional
public class DicActionTest {

    // Passed as parentCode and rootCode for a root entry, and as rCode when asking for children.
    private static final String ROOT = "NO_PARENT_CODE";

    @Autowired
    private WebApplicationContext wac;

    @Autowired
    private SessionFactory sessionFactory;

    private MockMvc mvc;

    /** 每次运行使用不同的编码 */
    private String p;

    @Before
    public void setUp() {
        mvc = MockMvcBuilders.webAppContextSetup(wac).build();
        // Eight UUID characters plus an underscore, e.g. 1a2b3c4d_, so a code such as
        // 1a2b3c4d_color is unique to this test.
        p = UUID.randomUUID().toString().substring(0, 8) + "_";
    }

    // Adds the prefix to code only; parentCode and rootCode are sent as given, so callers prefix
    // them except for ROOT. The tip view and message are asserted, so a failed save stops the test
    // here.
    private void save(String code, String parentCode, String rootCode, boolean multLevel) throws Exception {
        mvc.perform(post("/system/dic/save.do").param("code", p + code).param("name", "名称" + code)
                .param("parentCode", parentCode).param("rootCode", rootCode).param("multLevel", String.valueOf(multLevel)))
                .andExpect(view().name("system/dic/tip")).andExpect(model().attribute("msg", "字典保存成功"));
    }

    /** 单级根 color（red、blue），多级根 area（gd，其下 gz） */
    private void fill() throws Exception {
        // Parents are saved before their children; gz names gd as its parent but area as its root,
        // which gives a three-level tree under the multi-level root.
        save("color", ROOT, ROOT, false);
        save("red", p + "color", p + "color", false);
        save("blue", p + "color", p + "color", false);
        save("area", ROOT, ROOT, true);
        save("gd", p + "area", p + "area", false);
        save("gz", p + "gd", p + "area", false);
    }

    // MockMvc wraps the controller's ServiceException as the cause. fail throws an AssertionError,
    // which the Exception catch does not swallow, so a request that succeeds fails the test.
    private void pickerFails(String rootCode, String message) {
        try {
            mvc.perform(get("/protecte/dicPicker.do").param("rootCode", rootCode));
            fail(message);
        } catch (Exception e) {
            assertTrue(e.getCause() instanceof ServiceException);
        }
    }

    // Returns null when the model has no attribute of that name.
    private Object attr(MvcResult result, String name) {
        return result.getModelAndView().getModel().get(name);
    }

    @Test
    public void demoModuleInitRunsAtStart() {
        // Captures standard output while a refresh event is fired by hand; the finally restores it
        // so later output is not lost.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            wac.getBean(ModuleInitializer.class).onApplicationEvent(new ContextRefreshedEvent(wac));
        } finally {
            System.setOut(out);
        }
        assertTrue(buffer.toString().contains("演示程序模块初始化"));
    }

    @Test
    public void addRootsAndItemsAndCheckCode() throws Exception {
        fill();
        // Red clashes under color, and color also clashes when checked under area, so the check is
        // not limited to the given root; an unused code returns success.
        mvc.perform(get("/system/dic/checkCode.do").param("code", p + "red").param("rootCode", p + "color"))
                .andExpect(content().string("编码：" + p + "red已存在"));
        mvc.perform(get("/system/dic/checkCode.do").param("code", p + "color").param("rootCode", p + "area"))
                .andExpect(content().string("编码：" + p + "color已存在"));
        mvc.perform(get("/system/dic/checkCode.do").param("code", p + "green").param("rootCode", p + "color"))
                .andExpect(content().string("success"));
    }

    @Test
    public void indexShowsRootsAndGetDicesGivesChildren() throws Exception {
        fill();
        String tree = (String) attr(mvc.perform(get("/system/dic/index.do")).andExpect(view().name("system/dic/index"))
                .andReturn(), "dicTree");
        // The index model holds the tree as a JSON string, so the test searches it for both roots'
        // code fields.
        assertTrue(tree.contains("\"code\":\"" + p + "color\"") && tree.contains("\"code\":\"" + p + "area\""));
        String children = mvc.perform(get("/system/dic/getDices.do").param("pCode", p + "area").param("rCode", ROOT))
                .andReturn().getResponse().getContentAsString();
        // Children of area contain gd, flagged as a parent because gz lies below it; the
        // grandchild gz itself is not listed.
        assertTrue(children, children.contains("\"code\":\"" + p + "gd\"") && children.contains("\"isParent\":true"));
        assertTrue(!children.contains(p + "gz"));
        children = mvc.perform(get("/system/dic/getDices.do").param("pCode", p + "color").param("rCode", ROOT))
                .andReturn().getResponse().getContentAsString();
        assertTrue(children, children.contains(p + "blue") && children.contains("\"isParent\":false"));
    }

    @Test
    public void listIsPaged() throws Exception {
        fill();
        // With page size 1, page 2 of color's two children holds blue, the second item saved: 2
        // items over 2 pages.
        Pagination page = (Pagination) attr(mvc.perform(get("/system/dic/list.do").param("parentCode", p + "color")
                .param("rootCode", ROOT).param("pageSize", "1").param("pageNo", "2"))
                .andExpect(view().name("system/dic/list")).andReturn(), "pagination");
        assertEquals(2, page.getTotalCount());
        assertEquals(2, page.getTotalPage());
        assertEquals(p + "blue", ((TDic) page.getList().get(0)).getCode());
    }

    @Test
    public void updateSavesAndCacheShowsChange() throws Exception {
        fill();
        // Index 1 of color's cached list is expected to be blue, following the save order.
        TDic blue = DicCacheUtil.getDicListByRoot(p + "color").get(1);
        TDic edited = (TDic) attr(mvc.perform(get("/system/dic/edit.do").param("dicId", blue.getId().toString()))
                .andExpect(view().name("system/dic/edit")).andReturn(), "dic");
        mvc.perform(post("/system/dic/update.do").param("id", edited.getId().toString()).param("code", edited.getCode())
                .param("name", "深蓝")).andExpect(view().name("system/dic/tip"));
        TDic cached = DicCacheUtil.getDicListByRoot(p + "color").get(1);
        assertEquals("深蓝", cached.getName());
        // The update sent no rootCode, yet the cached entry keeps color as its root.
        assertEquals(p + "color", cached.getRootCode());

        // 根字典项改为多级：选择框随即变为树形（每次请求各用一个会话）
        TDic root = DicCacheUtil.getDicByRoot(p + "color");
        // Clears the current Hibernate session so the root update starts with no entities already
        // loaded.
        sessionFactory.getCurrentSession().clear();
        mvc.perform(post("/system/dic/update.do").param("id", root.getId().toString()).param("code", root.getCode())
                .param("name", "颜色").param("multLevel", "true")).andExpect(view().name("system/dic/tip"));
        mvc.perform(get("/protecte/dicPicker.do").param("rootCode", p + "color")).andExpect(view().name("protecte/dicTree"));
        assertEquals("颜色", DicCacheUtil.getDicByRoot(p + "color").getName());
    }

    @Test
    public void deleteRemovesChildren() throws Exception {
        fill();
        // sz adds a fourth level under gz, so the delete must reach more than one level down.
        save("sz", p + "gz", p + "area", false);
        // 另一根字典下的同编码项及其子项不受影响
        save("gd", p + "color", p + "color", false);
        save("fs", p + "gd", p + "color", false);
        // gd is the first item under area; deleting it must also remove gz and sz, leaving area's
        // list empty.
        TDic gd = DicCacheUtil.getDicListByRoot(p + "area").get(0);
        mvc.perform(get("/system/dic/del.do").param("dicId", gd.getId().toString())).andExpect(content().string("success"));
        assertTrue(DicCacheUtil.getDicListByRoot(p + "area").isEmpty());
        // Index 3 is fs, after red, blue and color's own gd, so children of the same code under
        // another root survive.
        assertEquals(p + "fs", DicCacheUtil.getDicListByRoot(p + "color").get(3).getCode());

        // 删除根字典项后，选择框按未知的根编码报错
        mvc.perform(get("/system/dic/del.do").param("dicId", DicCacheUtil.getDicByRoot(p + "area").getId().toString()))
                .andExpect(content().string("success"));
        pickerFails(p + "area", "已删除的根编码应报错");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pickers() throws Exception {
        fill();
        // The single-level root gives the list view with both items and echoes the chosen value.
        MvcResult single = mvc.perform(get("/protecte/dicPicker.do").param("rootCode", p + "color").param("value", p + "blue"))
                .andExpect(view().name("protecte/dicList")).andExpect(model().attribute("value", p + "blue")).andReturn();
        assertEquals(2, ((List<TDic>) attr(single, "dicList")).size());
        MvcResult multi = mvc.perform(get("/protecte/dicPicker.do").param("rootCode", p + "area"))
                .andExpect(view().name("protecte/dicTree")).andReturn();
        assertTrue(((String) attr(multi, "dicTree")).contains(p + "gz"));

        MvcResult checkbox = mvc.perform(get("/protecte/dicPickerCheckbox.do").param("rootCode", p + "color")
                .param("value", p + "red," + p + "blue")).andExpect(view().name("protecte/dicListCheckbox")).andReturn();
        // Each entry is a map, and its checked flag must be true because red and blue were both
        // passed, separated by a comma.
        for (Map<String, Object> item : (Collection<Map<String, Object>>) attr(checkbox, "dicList")) {
            assertEquals(Boolean.TRUE, item.get("checked"));
        }
        String tree = (String) attr(mvc.perform(get("/protecte/dicPickerCheckbox.do").param("rootCode", p + "area")
                .param("value", p + "gz")).andExpect(view().name("protecte/dicTreeCheckbox")).andReturn(), "dicTree");
        // gz must be checked while at least one other node stays unchecked.
        assertTrue(tree, tree.contains("\"code\":\"" + p + "gz\"") && tree.contains("\"checked\":true")
                && tree.contains("\"checked\":false"));

        pickerFails(p + "nosuch", "未知的根编码应报错");
    }
}
