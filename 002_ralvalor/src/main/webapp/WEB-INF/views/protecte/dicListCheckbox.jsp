<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择字典</title></head>
<body>
<c:forEach items="${dicList}" var="dic">
    <label><input type="checkbox" name="dic" value="<c:out value="${dic.code}"/>" ${dic.checked ? 'checked' : ''}/><c:out value="${dic.name}"/></label>
</c:forEach>
</body>
</html>
