<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择字典</title></head>
<body>
<select name="dic">
    <c:if test="${showClear}"><option value=""></option></c:if>
    <c:forEach items="${dicList}" var="dic">
        <option value="<c:out value="${dic.code}"/>" ${dic.code == value ? 'selected' : ''}><c:out value="${dic.name}"/></option>
    </c:forEach>
</select>
</body>
</html>
