/*
 * Stand-in for the app's backend server: the H5 pages the app opens in CommonWebActivity.
 */
package stubs.backend;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Plain HTML pages for the paths the app opens under its web/API base. Each page
 * shows its query parameters, names the JS bridge calls it offers (bridge object {@code control}),
 * has a button per call, and defines {@code jsRefreshRdHandler(random)}. The user is known from the
 * {@code random} and {@code ps256} parameters the app appends. Called with the backend's lock held.
 */
final class WebPages {
    private WebPages() {
    }

    /** The page for a path below /web/ or /api/, or null when there is none. */
    static String render(Backend b, String name, Backend.Req r) {
        Backend.Login l = b.pageLogin(r);
        Backend.User u = l == null ? null : l.user;
        StringBuilder body = new StringBuilder();
        List<String[]> calls = new ArrayList<>();
        String title;
        switch (name) {
            case "userAgreement": {
                com.google.gson.JsonObject a = b.agreements.getAsJsonObject(r.s("code"));
                title = a == null ? "协议" : a.get("title").getAsString();
                body.append(a == null ? p("没有这份协议：" + r.s("code")) : p(a.get("body").getAsString()));
                break;
            }
            case "particulars": {
                Backend.Video v = b.video(r.l("videoId"));
                title = v == null ? "视频详情" : v.title;
                if (v == null) {
                    body.append(p("视频不存在：" + r.s("videoId")));
                } else {
                    body.append(img(b.img("v" + v.id + "-h"))).append(p(v.intro)).append(p(v.tags + " · " + v.column))
                            .append(p("时长 " + v.duration / 60 + " 分钟 · 价格 ¥" + Backend.money(v.price) + " · 播放 " + v.plays
                                    + " · 点赞 " + v.likers.size()));
                    calls.add(new String[]{"goWatch", v.id + "," + v.tagId});
                }
                calls.add(new String[]{"goHomeActivity"});
                break;
            }
            case "Myvip": {
                title = "会员中心";
                String price = Backend.money(b.config.get("vipPrice").getAsDouble());
                body.append(who(b, u, r));
                if (u != null && b.level(u) > 1101) body.append(p("会员有效期至 " + date(u.memberUntil)));
                body.append(p("开通会员 " + b.config.get("vipDays").getAsInt() + " 天：¥" + price));
                calls.add(new String[]{"payVipMoney", price});
                break;
            }
            case "Myregion": {
                title = "地区服务商";
                String price = Backend.money(b.config.get("depositPrice").getAsDouble());
                body.append(who(b, u, r)).append("<ul>");
                for (Backend.Area a : b.areas) {
                    String owner = "";
                    for (Backend.User x : b.users.values()) if (x.level == 1108 && x.areaId == a.id) owner = x.nickName;
                    String arg = price + "," + a.id + "," + a.name;
                    body.append("<li>").append(esc(a.name)).append(owner.isEmpty() ? " 可申请，保证金 ¥" + price : " 服务商：" + esc(owner))
                            .append(owner.isEmpty() ? " " + button("payEarnestMoney", arg) : "").append("</li>");
                }
                body.append("</ul>");
                calls.add(new String[]{"payEarnestMoney", "price,areaId,areaName", "doc"});
                break;
            }
            case "Datatotality": {
                title = "我的数据";
                body.append(who(b, u, r));
                if (u != null) {
                    int count = 0, views = 0, buyers = 0;
                    for (Backend.Share s : b.shares) {
                        if (!s.userId.equals(u.id)) continue;
                        count++; views += s.views; buyers += s.buyers.size();
                    }
                    double income = 0;
                    for (Backend.Flow f : b.flows) if (f.userId.equals(u.id) && f.inOut == 1) income += f.amount;
                    body.append(p("分享 " + count + " 次 · 浏览 " + views + " 次 · 购买 " + buyers + " 人 · 累计收入 ¥"
                            + Backend.money(income)));
                }
                calls.add(new String[]{"goAccountDetails"});
                break;
            }
            case "share_card": {
                title = "我的名片";
                body.append(who(b, u, r));
                String seed = u == null ? "card" : "card-" + u.id;
                String data = "data:image/png;base64," + Base64.getEncoder().encodeToString(Backend.png(300, 180, Backend.colour(seed)));
                body.append(img(data));
                calls.add(new String[]{"shareBusinessCard", data});
                break;
            }
            case "company_detail": {
                title = "公司详情";
                body.append(who(b, u, r)).append(p("地区：" + r.s("areaName")));
                Backend.Team team = null;
                for (Backend.Team t : b.teams) if (String.valueOf(t.areaId).equals(r.s("areaId"))) team = t;
                members(b, team, body, calls);
                break;
            }
            case "Datateam_member":
            case "checkMember": {
                Backend.Team team = b.team(r.s("teamId"));
                title = team == null ? "团队成员" : team.name;
                members(b, team, body, calls);
                break;
            }
            case "share": {
                Backend.Share s = b.shareByLink(r.s("lnkId"));
                title = "分享";
                if (s == null) {
                    body.append(p("链接已失效"));
                } else {
                    s.views++;
                    if (u != null && !u.id.equals(s.userId)) s.viewers.add(u.id);
                    else if (u == null) s.anon.add(r.ip + "/" + r.s("random"));
                    Backend.User from = b.users.get(s.userId);
                    Backend.Video v = s.videoId == null ? null : b.video(s.videoId);
                    title = v == null ? from.nickName + " 邀请你一起学习" : v.title;
                    body.append(p(from.nickName + " 分享给你"));
                    if (v != null) {
                        body.append(img(b.img("v" + v.id + "-h"))).append(p(v.intro));
                        calls.add(new String[]{"goWatch", v.id + "," + v.tagId});
                    }
                }
                calls.add(new String[]{"goHomeActivity"});
                break;
            }
            default:
                return null;
        }
        return page(title, r, body.toString(), calls);
    }

    private static void members(Backend b, Backend.Team team, StringBuilder body, List<String[]> calls) {
        if (team == null) {
            body.append(p("暂无团队"));
            return;
        }
        body.append(p(team.name + "（" + team.members.size() + " 人）")).append("<ul>");
        for (String id : team.members) {
            Backend.User m = b.users.get(id);
            body.append("<li>").append(esc(m.nickName)).append(" ").append(button("goChatActivity", m.id)).append("</li>");
        }
        body.append("</ul>");
        calls.add(new String[]{"goChatActivity", "userId", "doc"});
    }

    private static String who(Backend b, Backend.User u, Backend.Req r) {
        if (u == null) return p("未登录（" + r.s("username") + "）");
        return p(u.nickName + " · 等级 " + b.level(u) + (u.areaName.isEmpty() ? "" : " · " + u.areaName));
    }

    private static String page(String title, Backend.Req r, String body, List<String[]> calls) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>")
                .append(esc(title)).append("</title></head><body><h1>").append(esc(title)).append("</h1>").append(body);
        sb.append("<h2>参数</h2><table id=\"params\">");
        for (Map.Entry<String, String> e : new TreeMap<>(r.params).entrySet()) {
            String v = e.getKey().equals("ps256") && e.getValue().length() > 8 ? e.getValue().substring(0, 8) + "…" : e.getValue();
            sb.append("<tr><td>").append(esc(e.getKey())).append("</td><td>").append(esc(v)).append("</td></tr>");
        }
        sb.append("</table><p>random: <span id=\"random\">").append(esc(r.s("random"))).append("</span></p>");
        sb.append("<h2>Bridge calls</h2><ul id=\"bridge\">");
        for (String[] c : calls) {
            sb.append("<li>control.").append(c[0]).append("(").append(c.length > 1 ? esc(c[1].length() > 40 ? "dataUrl" : c[1]) : "")
                    .append(") ").append(c.length > 2 ? "" : button(c[0], c.length > 1 ? c[1] : null)).append("</li>");
        }
        sb.append("</ul><p id=\"log\"></p><script>\n")
                .append("function call(name, arg) {\n")
                .append("  var log = document.getElementById('log');\n")
                .append("  if (window.control && window.control[name]) {\n")
                .append("    if (arg === undefined) window.control[name](); else window.control[name](arg);\n")
                .append("  } else { log.textContent = 'control.' + name + '(' + (arg === undefined ? '' : arg) + ')'; }\n")
                .append("}\n")
                .append("function jsRefreshRdHandler(random) {\n")
                .append("  window.currentRandom = String(random);\n")
                .append("  document.getElementById('random').textContent = window.currentRandom;\n")
                .append("}\n</script></body></html>");
        return sb.toString();
    }

    private static String button(String call, String arg) {
        String js = arg == null ? "call('" + call + "')" : "call('" + call + "', '" + arg.replace("\\", "\\\\").replace("'", "\\'") + "')";
        return "<button onclick=\"" + esc(js) + "\">" + call + "</button>";
    }

    private static String p(String text) {
        return "<p>" + esc(text) + "</p>";
    }

    private static String img(String src) {
        return "<img src=\"" + esc(src) + "\" style=\"max-width:100%\">";
    }

    private static String date(long ms) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(new java.util.Date(ms));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
