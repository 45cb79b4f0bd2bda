<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>字典管理</title></head>
<body>
<h2>字典管理</h2>
<p><a href="add.do?pCode=NO_PARENT_CODE&rCode=NO_PARENT_CODE">新增根字典</a></p>
<ul id="tree"></ul>
<script>
    // 字典树：根节点来自 dicTree，展开时由 getDices.do 取下级
    function node(dic) {
        var li = document.createElement('li');
        var q = 'pCode=' + encodeURIComponent(dic.code) + '&rCode=' + encodeURIComponent(dic.rootCode);
        li.innerHTML = (dic.isParent ? '<a href="#" class="open">[+]</a> ' : '')
            + dic.name + ' (' + dic.code + ')'
            + ' <a href="list.do?parentCode=' + encodeURIComponent(dic.code) + '&rootCode=' + encodeURIComponent(dic.rootCode) + '">下级列表</a>'
            + (dic.isParent ? ' <a href="add.do?' + q + '">新增下级</a>' : '')
            + ' <a href="edit.do?dicId=' + dic.id + '">编辑</a>'
            + ' <a href="#" class="del">删除</a><ul></ul>';
        var open = li.querySelector('.open');
        if (open) open.onclick = function () {
            fetch('getDices.do?' + q).then(function (r) { return r.json(); }).then(function (list) {
                var ul = li.querySelector('ul');
                ul.innerHTML = '';
                list.forEach(function (d) { ul.appendChild(node(d)); });
            });
            return false;
        };
        li.querySelector('.del').onclick = function () {
            if (confirm('删除 ' + dic.name + ' 及其下级？')) {
                fetch('del.do?dicId=' + dic.id).then(function () { li.remove(); });
            }
            return false;
        };
        return li;
    }
    var roots = ${dicTree};
    roots.forEach(function (d) { document.getElementById('tree').appendChild(node(d)); });
</script>
</body>
</html>
