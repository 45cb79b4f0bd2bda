<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择字典</title></head>
<body>
<ul id="tree"></ul>
<c:if test="${showClear}"><button onclick="pick(null)">清除</button></c:if>
<script>
    // 多级字典：按 parentCode 组成树
    var dices = ${dicTree};
    function children(code, ul) {
        dices.filter(function (d) { return d.parentCode === code; }).forEach(function (d) {
            var li = document.createElement('li');
            li.innerHTML = '<a href="#">' + d.name + '</a><ul></ul>';
            li.firstChild.onclick = function () { pick(d); return false; };
            ul.appendChild(li);
            children(d.code, li.lastChild);
        });
    }
    function pick(d) { if (window.parent !== window) window.parent.postMessage(d, '*'); }
    if (dices.length) children(dices[0].rootCode, document.getElementById('tree'));
</script>
</body>
</html>
