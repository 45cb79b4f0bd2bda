<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>字典列表</title></head>
<body>
<h2>字典列表（${searchDic.parentCode}）</h2>
<table border="1">
    <tr><th>ID</th><th>编码</th><th>名称</th><th>上级编码</th><th>根编码</th><th>操作</th></tr>
    <c:forEach items="${pagination.list}" var="dic">
        <tr>
            <td>${dic.id}</td><td><c:out value="${dic.code}"/></td><td><c:out value="${dic.name}"/></td>
            <td>${dic.parentCode}</td><td>${dic.rootCode}</td>
            <td><a href="edit.do?dicId=${dic.id}">编辑</a> <a href="del.do?dicId=${dic.id}">删除</a></td>
        </tr>
    </c:forEach>
</table>
<c:url var="pageUrl" value="list.do">
    <c:param name="parentCode" value="${searchDic.parentCode}"/>
    <c:param name="rootCode" value="${searchDic.rootCode}"/>
    <c:param name="pageSize" value="${pagination.pageSize}"/>
</c:url>
<p>
    第 ${pagination.pageNo} / ${pagination.totalPage} 页，共 ${pagination.totalCount} 条
    <c:if test="${pagination.pageNo > 1}"><a href="${pageUrl}&pageNo=${pagination.pageNo - 1}">上一页</a></c:if>
    <c:if test="${pagination.pageNo < pagination.totalPage}"><a href="${pageUrl}&pageNo=${pagination.pageNo + 1}">下一页</a></c:if>
</p>
<p><a href="index.do">返回</a></p>
</body>
</html>
