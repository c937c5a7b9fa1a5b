// Stand-in for the web service's reservation calls: the user's own reservations (paged by
// lastReservationId), a site's, an equipment's (range and day), one reservation, and create / edit /
// delete with the server's rules: reservations overlap when start < other.end and end > other.start,
// a clash on the same equipment is refused with 3006, only the creator may change a reservation and
// only before it starts.
package pivot.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static pivot.server.PivotServer.ApiError;
import static pivot.server.PivotServer.Call;
import static pivot.server.Store.bool;
import static pivot.server.Store.lng;
import static pivot.server.Store.num;
import static pivot.server.Store.o;
import static pivot.server.Store.str;

class ReservationApi {
    private static final long DAY = 24L * 3600 * 1000;

    static void register(PivotServer s) {
        s.route("GET", "users/*/reservation", ReservationApi::mine);
        s.route("GET", "equipments/reservation", ReservationApi::site);
        s.route("GET", "equipments/reservation/*", c -> o("reservationDetail", out(c, reservation(c, c.seg(2)))));
        s.route("GET", "equipments/*/reservation/detailed", c -> {
            String id = str(equipment(c, c.seg(1)), "equipment_Id");
            long start = c.qLong("start", 0), end = c.qLong("end", Long.MAX_VALUE);
            return list(c, r -> id.equals(str(r, "equipmentId")) && overlaps(r, start, end) && byUsers(c, r), 0, null);
        });
        s.route("GET", "equipments/*/reservation", c -> {
            String id = str(equipment(c, c.seg(1)), "equipment_Id");
            long day = c.qLong("day", System.currentTimeMillis());
            return list(c, r -> id.equals(str(r, "equipmentId")) && overlaps(r, day, day + DAY) && byUsers(c, r), 0, null);
        });
        s.route("POST", "equipments/*/reservation", ReservationApi::create);
        s.route("PUT", "equipments/*/reservation/*", ReservationApi::edit);
        s.route("DELETE", "equipments/*/reservation/*", c -> {
            c.store.remove("reservations", changeable(c, reservation(c, c.seg(3))));
            return null;
        });
    }

    private static JsonObject equipment(Call c, String id) {
        if (!bool(c.customer(), "allowReservation")) {
            throw new ApiError(1024, "Reservations are not available for this customer");
        }
        return EquipmentApi.equipment(c, id);
    }

    static boolean overlaps(JsonObject r, long start, long end) {
        return lng(r, "start") < end && lng(r, "end") > start;
    }

    private static boolean byUsers(Call c, JsonObject r) {
        String users = c.q("users", "");
        if (users.isEmpty()) {
            return true;
        }
        for (String id : users.split(",")) {
            if (id.trim().equals(str(r, "userId"))) {
                return true;
            }
        }
        return false;
    }

    /** A reservation as the app reads it, with the tag, system and creator names of today. */
    private static JsonObject out(Call c, JsonObject r) {
        JsonObject e = c.store.equipment(num(r, "_customerId"), str(r, "equipmentId"));
        JsonObject u = c.store.user(num(r, "userId"));
        return o("reservationId", str(r, "reservationId"), "start", lng(r, "start"), "end", lng(r, "end"),
                "equipmentId", str(r, "equipmentId"), "comments", str(r, "comments", ""),
                "onesourceTag", str(e, "PKI_Tag", ""), "userId", num(r, "userId"),
                "userName", u == null ? "" : str(u, "firstName") + " " + str(u, "lastName"),
                "reservationType", num(r, "reservationType"), "systemDisplayName", str(e, "systemNickName", str(e, "system_id")));
    }

    /** The customer's reservations that pass the test, by start then id, paged after a reservation id. */
    private static Object list(Call c, Predicate<JsonObject> test, int pageSize, String after) {
        int customerId = num(c.user, "customerId");
        List<JsonObject> found = c.store.where("reservations", r -> num(r, "_customerId") == customerId && test.test(r));
        found.sort(Comparator.comparingLong((JsonObject r) -> lng(r, "start")).thenComparingLong(r -> lng(r, "reservationId")));
        JsonArray list = new JsonArray();
        for (JsonObject r : EquipmentApi.page(found, r -> str(r, "reservationId"), after, pageSize)) {
            list.add(out(c, r));
        }
        return o("reservationDetailedList", list);
    }

    private static Object mine(Call c) {
        if (!bool(c.customer(), "allowReservation")) {
            throw new ApiError(1024, "Reservations are not available for this customer");
        }
        long start = c.qLong("start", 0), end = c.qLong("end", Long.MAX_VALUE), now = System.currentTimeMillis();
        boolean favoriteOnly = "true".equals(c.q("favoriteOnly")), completed = "true".equals(c.q("completed"));
        return list(c, r -> num(r, "userId") == c.userId() && overlaps(r, start, end)
                        && (!favoriteOnly || EquipmentApi.favorite(c, str(r, "equipmentId")) != null)
                        && (!completed || lng(r, "end") <= now),
                c.qInt("pageSize", 0), c.q("lastReservationId"));
    }

    /** All users' reservations on the equipment of a site (by location name) and its finer places. */
    private static Object site(Call c) {
        if (!bool(c.customer(), "allowReservation")) {
            throw new ApiError(1024, "Reservations are not available for this customer");
        }
        long start = c.qLong("start", 0), end = c.qLong("end", Long.MAX_VALUE);
        String[][] filters = {{"site", "location_name"}, {"department", "department"}, {"building", "building"},
                {"floor", "floor"}, {"room", "room"}};
        return list(c, r -> {
            JsonObject e = c.store.equipment(num(r, "_customerId"), str(r, "equipmentId"));
            for (String[] f : filters) {
                String wanted = c.q(f[0], "");
                if (!wanted.isEmpty() && !wanted.equalsIgnoreCase(str(e, f[1]))) {
                    return false;
                }
            }
            return overlaps(r, start, end);
        }, c.qInt("pageSize", -1), c.q("lastReservationId"));
    }

    private static JsonObject reservation(Call c, String id) {
        JsonObject r = c.store.first("reservations", "reservationId", id);
        if (r == null || num(r, "_customerId") != num(c.user, "customerId")) {
            throw new ApiError(3007, "The reservation does not exist");
        }
        return r;
    }

    private static JsonObject changeable(Call c, JsonObject r) {
        if (num(r, "userId") != c.userId()) {
            throw new ApiError(1025, "Only the creator may change this reservation");
        }
        if (lng(r, "start") <= System.currentTimeMillis() || num(r, "reservationType") == 1) {
            throw new ApiError(1026, "A reservation that has started cannot be changed");
        }
        return r;
    }

    /** Checks the times and the clash rule for the equipment, leaving out the reservation itself. */
    private static void check(Call c, String equipmentId, long start, long end, String self) {
        if (end <= start) {
            throw new ApiError(-1, "The end must be after the start");
        }
        for (JsonObject other : c.store.where("reservations", r -> equipmentId.equals(str(r, "equipmentId"))
                && !str(r, "reservationId").equals(self) && num(r, "_customerId") == num(c.user, "customerId"))) {
            if (overlaps(other, start, end)) {
                throw new ApiError(3006, "The equipment is already reserved at that time");
            }
        }
    }

    private static Object create(Call c) {
        JsonObject e = equipment(c, c.seg(1));
        JsonObject body = c.jsonObject();
        long start = lng(body, "start"), end = lng(body, "end");
        check(c, str(e, "equipment_Id"), start, end, null);
        String id = String.valueOf(c.store.nextId("reservation"));
        c.store.arr("reservations").add(o("reservationId", id, "equipmentId", str(e, "equipment_Id"), "start", start,
                "end", end, "comments", str(body, "comments", ""), "userId", c.userId(),
                "reservationType", 0, "_customerId", num(c.user, "customerId")));
        return o("reservationId", id);
    }

    private static Object edit(Call c) {
        JsonObject r = changeable(c, reservation(c, c.seg(3)));
        JsonObject body = c.jsonObject();
        JsonObject e = equipment(c, str(body, "equipmentId", c.seg(1)));
        long start = lng(body, "start"), end = lng(body, "end");
        check(c, str(e, "equipment_Id"), start, end, str(r, "reservationId"));
        r.addProperty("equipmentId", str(e, "equipment_Id"));
        r.addProperty("start", start);
        r.addProperty("end", end);
        r.addProperty("comments", str(body, "comments", ""));
        return null;
    }
}
