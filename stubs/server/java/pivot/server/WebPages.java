// Stand-in for the web pages and files of the app's host: the FAQ, setup FAQ and privacy pages
// (data files under server/web), the SpotFire report pages (made from the stored data for the user
// whose sign-in cookie they carry), and the stored pictures (avatars, equipment pictures, customer
// logos drawn from the customer's name).
package pivot.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import static pivot.server.PivotServer.Raw;
import static pivot.server.Store.num;
import static pivot.server.Store.str;

class WebPages {
    private static final String FILES = "/PivotWebService/files/";

    static boolean serves(String path) {
        return path.startsWith("/resources/") || path.startsWith("/policies/") || path.startsWith("/spotfire/")
                || path.startsWith(FILES);
    }

    static Raw page(PivotServer server, String path, Headers headers) throws IOException {
        if (path.startsWith(FILES)) {
            return file(server, path.substring(FILES.length()));
        }
        if (path.startsWith("/spotfire/reports/")) {
            synchronized (server.store) {
                return html(report(server, path.substring("/spotfire/reports/".length()), headers));
            }
        }
        try (InputStream in = WebPages.class.getResourceAsStream("/server/web" + path.replace("..", ""))) {
            if (in == null) {
                return new Raw(404, "text/html; charset=utf-8", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new Raw(200, "text/html; charset=utf-8", out.toByteArray());
        }
    }

    private static Raw html(String body) {
        return new Raw(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** A report over the signed-in user's customer: equipment per site, calls per status or reservations per tag. */
    private static String report(PivotServer server, String key, Headers headers) {
        Store store = server.store;
        JsonObject report = store.first("reports", "key", key);
        JsonObject user = null;
        String cookies = String.valueOf(headers.get("Cookie"));
        for (JsonObject u : Store.list(store.arr("users"))) {
            if (u.has("_sso") && cookies.contains("PivotSSO=" + str(u, "_sso"))) {
                user = u;
            }
        }
        if (report == null) {
            return "<h2>No such report</h2>";
        }
        if (user == null) {
            return "<h2>" + str(report, "name") + "</h2><p>Please sign in to the app to see this report.</p>";
        }
        int customerId = num(user, "customerId");
        Map<String, Integer> counts = new TreeMap<>();
        String[] source = key.equals("service-calls-by-status") ? new String[] {"serviceCalls", "callStatus"}
                : key.equals("reservations-by-equipment") ? new String[] {"reservations", "equipmentId"}
                : new String[] {"equipments", "location_name"};
        for (JsonObject o : store.where(source[0], o -> num(o, "_customerId") == customerId)) {
            counts.merge(str(o, source[1], "-"), 1, Integer::sum);
        }
        StringBuilder sb = new StringBuilder("<h2>" + str(report, "name") + "</h2><p>"
                + str(store.customer(customerId), "customerName") + "</p><table border=\"1\">");
        counts.forEach((k, v) -> sb.append("<tr><td>").append(k).append("</td><td>").append(v).append("</td></tr>"));
        return sb.append("</table>").toString();
    }

    private static Raw file(PivotServer server, String name) throws IOException {
        int slash = name.indexOf('/');
        byte[] data = slash < 0 ? null : server.store.readFile(name.substring(0, slash), name.substring(slash + 1));
        if (data == null && name.startsWith("logos/")) {
            JsonObject customer;
            synchronized (server.store) {
                customer = server.store.customer(Integer.parseInt(name.replaceAll("\\D", "")));
            }
            data = customer == null ? null : logo(str(customer, "customerName"));
        }
        if (data == null) {
            return new Raw(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
        return new Raw(200, name.endsWith(".png") ? "image/png" : "image/jpeg", data);
    }

    private static byte[] logo(String name) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1565C0 + Math.abs(name.hashCode() % 0x3F) * 0x10000));
        g.fillRect(0, 0, 128, 128);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 56));
        String initials = name.replaceAll("(\\w)\\w*\\W*", "$1").toUpperCase();
        initials = initials.substring(0, Math.min(2, initials.length()));
        g.drawString(initials, 64 - g.getFontMetrics().stringWidth(initials) / 2, 84);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A JPEG no larger than max pixels a side; data that is no picture is kept as it is. */
    static byte[] thumbnail(byte[] data, int max) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
        if (src == null) {
            return data;
        }
        double scale = Math.min(1.0, (double) max / Math.max(src.getWidth(), src.getHeight()));
        int w = Math.max(1, (int) (src.getWidth() * scale)), h = Math.max(1, (int) (src.getHeight() * scale));
        BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dst.createGraphics();
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(dst, "jpg", out);
        return out.toByteArray();
    }
}
