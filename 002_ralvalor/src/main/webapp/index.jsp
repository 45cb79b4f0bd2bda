<% response.sendRedirect("system/dic/index.do"); %>
