<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="rootCode" value="${rCode == 'NO_PARENT_CODE' ? pCode : rCode}"/>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>新增字典</title></head>
<body>
<h2>新增字典（上级：${pCode}）</h2>
<form action="save.do" method="post" onsubmit="return checkCode(this)">
    <input type="hidden" name="parentCode" value="${pCode}"/>
    <input type="hidden" name="rootCode" value="${rootCode}"/>
    <p>编码：<input name="code" required/> <span id="codeMsg"></span></p>
    <p>名称：<input name="name" required/></p>
    <c:if test="${pCode == 'NO_PARENT_CODE'}">
        <p><label><input type="checkbox" name="multLevel" value="true"/>多级（树形）</label></p>
    </c:if>
    <p><button type="submit">保存</button> <a href="index.do">返回</a></p>
</form>
<script>
    // 提交前检查编码是否重复
    function checkCode(form) {
        if (form.dataset.checked) return true;
        fetch('checkCode.do?code=' + encodeURIComponent(form.code.value) + '&rootCode=' + encodeURIComponent(form.rootCode.value))
            .then(function (r) { return r.text(); })
            .then(function (msg) {
                if (msg === 'success') { form.dataset.checked = '1'; form.submit(); }
                else document.getElementById('codeMsg').textContent = msg;
            });
        return false;
    }
</script>
</body>
</html>
