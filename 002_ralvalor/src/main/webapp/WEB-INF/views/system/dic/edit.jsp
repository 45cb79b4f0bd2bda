<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>编辑字典</title></head>
<body>
<h2>编辑字典</h2>
<form action="update.do" method="post">
    <input type="hidden" name="id" value="${dic.id}"/>
    <input type="hidden" name="parentCode" value="${dic.parentCode}"/>
    <input type="hidden" name="rootCode" value="${dic.rootCode}"/>
    <p>编码：<input name="code" value="<c:out value="${dic.code}"/>" required/></p>
    <p>名称：<input name="name" value="<c:out value="${dic.name}"/>" required/></p>
    <c:if test="${dic.parentCode == 'NO_PARENT_CODE'}">
        <p><label><input type="checkbox" name="multLevel" value="true" ${dic.multLevel ? 'checked' : ''}/>多级（树形）</label></p>
    </c:if>
    <p><button type="submit">保存</button> <a href="index.do">返回</a></p>
</form>
</body>
</html>
