// Stand-in for the app's backend shift routes: shift schedule, periods, booking and cancelling, hubs and their weeks.
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localbackend.Backend.Answer;
import localbackend.Backend.Fail;
import localbackend.Backend.Req;
import localbackend.State.Booking;
import localbackend.State.Hub;
import localbackend.State.Shift;
import localbackend.State.ShiftSettings;
import localbackend.State.Worker;

/**
 * The schedule covers `shiftSchedule.days` dates from tomorrow. Every shift of the seed repeats on its
 * weekdays; a booking is one worker on one shift on one date, and a worker books at most one shift per
 * meal (lunch, dinner) a date. Dates travel as epoch ms of the date's local midnight.
 */
final class ShiftRoutes {

    static final String FORBIDDEN = "403", CONFLICT = "409";
    private static final ZoneId ZONE = ZoneId.systemDefault();

    static void register(Backend b) {
        LocalDate today = LocalDate.now(ZONE);
        for (Booking booking : b.getState().shiftBookings) {
            if (booking.date == null) {
                booking.date = today.plusDays(booking.inDays == null ? 0 : booking.inDays).toString();
            }
        }
        b.get("api/shift/schedule", ShiftRoutes::schedule);
        b.get("api/shift/period", ShiftRoutes::period);
        b.get("api/shift/save", ShiftRoutes::save);
        b.get("api/shift/delete", ShiftRoutes::delete);
        b.get("api/shift/hubs", ShiftRoutes::hubs);
        b.get("api/shift/hub/week", ShiftRoutes::hubWeek);
    }

    /** ?workerId= -> ShiftScheduleResponse {data{schedule{id, available, texts, shiftDateList[ShiftDate]}}}. */
    static Answer schedule(Req r) {
        Worker w = r.worker("workerId", r.q("workerId"));
        List<LocalDate> window = window(r.state);
        JsonArray dates = new JsonArray();
        for (LocalDate d : window) {
            dates.add(shiftDate(r.state, w, d));
        }
        ShiftSettings s = r.state.shiftSchedule;
        JsonObject schedule = new JsonObject();
        schedule.addProperty("id", scheduleId(window));
        schedule.addProperty("availableSince", millis(window.get(0)));
        schedule.addProperty("available", !r.state.shifts.isEmpty());
        if (r.state.shifts.isEmpty()) {
            schedule.addProperty("unavailabilityErrorTitle", "Escala indisponível");
            schedule.addProperty("unavailabilityErrorMessage", "Não há turnos abertos no momento.");
        }
        schedule.addProperty("availabilityText", s.availabilityText);
        schedule.addProperty("incentiveText", s.incentiveText);
        schedule.addProperty("removeText", s.removeText);
        schedule.addProperty("vacancyCounterText", s.vacancyCounterText);
        schedule.add("shiftDateList", dates);
        JsonObject data = new JsonObject();
        data.add("schedule", schedule);
        return Answer.ok(null, data);
    }

    /** ?workerId=&date=&dinner= -> ShiftPeriodResponse {data{shiftPeriod{shiftList[Shift]}}}: every shift of that meal. */
    static Answer period(Req r) {
        Worker w = r.worker("workerId", r.q("workerId"));
        LocalDate d = inWindow(r, date(r, r.need("date")));
        boolean dinner = Boolean.parseBoolean(r.need("dinner"));
        JsonArray list = new JsonArray();
        for (Shift def : r.state.shifts) {
            if (def.dinner == dinner && runsOn(def, d)) {
                list.add(shift(r.state, def, d, w));
            }
        }
        JsonObject period = new JsonObject();
        period.add("shiftList", list);
        JsonObject data = new JsonObject();
        data.add("shiftPeriod", period);
        return Answer.ok(null, data);
    }

    /**
     * ?workerId=&shiftId=&date= (comma lists of the same length: shift i on date i) -> {code, message}.
     * Either every pair is booked or none.
     */
    static Answer save(Req r) {
        Worker w = r.worker("workerId", r.q("workerId"));
        String[] ids = r.need("shiftId").split(","), days = r.need("date").split(",");
        if (ids.length != days.length) {
            return Answer.error(Backend.BAD_REQUEST, "Informe uma data para cada turno.");
        }
        List<Booking> added = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            Shift def = def(r, ids[i]);
            LocalDate d = inWindow(r, date(r, days[i]));
            if (!runsOn(def, d)) {
                return Answer.error(Backend.BAD_REQUEST, "Este turno não acontece em " + label(d) + ".");
            }
            if (remaining(r.state, def, d) <= 0) {
                return Answer.error(CONFLICT, "Não há mais vagas no turno das " + def.from + " em " + label(d) + ".");
            }
            List<Booking> taken = new ArrayList<>(r.state.shiftBookings);
            taken.addAll(added);
            for (Booking b : taken) {
                Shift other = defById(r.state, b.shiftId);
                if (b.workerId == w.id && b.date.equals(d.toString()) && other != null && other.dinner == def.dinner) {
                    return Answer.error(CONFLICT, "Você já tem um turno de " + meal(def.dinner) + " em " + label(d) + ".");
                }
            }
            Booking booking = new Booking();
            booking.workerId = w.id;
            booking.shiftId = def.id;
            booking.date = d.toString();
            added.add(booking);
        }
        r.state.shiftBookings.addAll(added);
        return Answer.ok(added.size() == 1 ? "Turno agendado." : "Agenda salva: " + added.size() + " turnos.", null);
    }

    /** ?workerId=&shiftId=&date= -> ShiftDeleteResponse {code, message, data{shiftDate}}: the date as it is now. */
    static Answer delete(Req r) {
        Worker w = r.worker("workerId", r.q("workerId"));
        Shift def = def(r, r.need("shiftId"));
        LocalDate d = date(r, r.need("date"));
        Booking found = null;
        for (Booking b : r.state.shiftBookings) {
            if (b.workerId == w.id && b.shiftId == def.id && b.date.equals(d.toString())) {
                found = b;
            }
        }
        if (found == null) {
            return Answer.error(Backend.NOT_FOUND, "Agendamento não encontrado.");
        }
        if (!def.removable) {
            return Answer.error(FORBIDDEN, "Este turno não pode ser cancelado.");
        }
        r.state.shiftBookings.remove(found);
        JsonObject data = new JsonObject();
        data.add("shiftDate", shiftDate(r.state, w, d));
        return Answer.ok("Turno cancelado.", data);
    }

    /** ?workerId= -> HubResponse {data{hubList[{id, name}]}}. */
    static Answer hubs(Req r) {
        r.worker("workerId", r.q("workerId"));
        JsonArray list = new JsonArray();
        for (Hub hub : r.state.shiftHubs) {
            list.add(hubJson(hub));
        }
        JsonObject data = new JsonObject();
        data.add("hubList", list);
        return Answer.ok(null, data);
    }

    /**
     * ?workerId=&hubId= -> ScheduleWeekResponse {data{week{id, hub, ruleMessage, dates[ScheduleDate]}}}. Each
     * date has the worker's bookings at the hub (lunchShift, dinnerShift); while the worker has none at the
     * hub in the week, the week is open and each date also lists the hub's shifts (shiftList).
     */
    static Answer hubWeek(Req r) {
        Worker w = r.worker("workerId", r.q("workerId"));
        long hubId = r.asLong("hubId", r.need("hubId"));
        Hub hub = null;
        for (Hub h : r.state.shiftHubs) {
            hub = h.id == hubId ? h : hub;
        }
        if (hub == null) {
            return Answer.error(Backend.NOT_FOUND, "Hub não encontrado: " + hubId);
        }
        List<LocalDate> window = window(r.state);
        boolean open = true;
        for (LocalDate d : window) {
            for (boolean dinner : new boolean[] {false, true}) {
                Shift mine = booked(r.state, w, d, dinner);
                open &= mine == null || mine.hubId != hubId;
            }
        }
        JsonArray dates = new JsonArray();
        for (LocalDate d : window) {
            JsonObject date = new JsonObject();
            date.addProperty("date", millis(d));
            JsonArray options = new JsonArray();
            for (Shift def : r.state.shifts) {
                if (def.hubId == hubId && runsOn(def, d)) {
                    options.add(shift(r.state, def, d, w));
                }
            }
            for (boolean dinner : new boolean[] {false, true}) {
                Shift mine = booked(r.state, w, d, dinner);
                if (mine != null && mine.hubId == hubId) {
                    date.add(dinner ? "dinnerShift" : "lunchShift", shift(r.state, mine, d, w));
                }
            }
            if (open) {
                date.add("shiftList", options);
            }
            dates.add(date);
        }
        JsonObject week = new JsonObject();
        week.addProperty("id", scheduleId(window));
        week.add("hub", hubJson(hub));
        week.addProperty("ruleMessage", r.state.shiftSchedule.ruleMessage);
        week.add("dates", dates);
        JsonObject data = new JsonObject();
        data.add("week", week);
        return Answer.ok(null, data);
    }

    // ---------------------------------------------------------------- computed from the state

    private static List<LocalDate> window(State state) {
        List<LocalDate> days = new ArrayList<>();
        LocalDate first = LocalDate.now(ZONE).plusDays(1);
        for (int i = 0; i < state.shiftSchedule.days; i++) {
            days.add(first.plusDays(i));
        }
        return days;
    }

    private static long scheduleId(List<LocalDate> window) {
        return window.get(0).toEpochDay();
    }

    private static LocalDate inWindow(Req r, LocalDate d) {
        if (!window(r.state).contains(d)) {
            throw new Fail(Backend.BAD_REQUEST, "Data fora da escala: " + label(d) + ".");
        }
        return d;
    }

    private static long millis(LocalDate d) {
        return d.atStartOfDay(ZONE).toInstant().toEpochMilli();
    }

    private static long millis(LocalDate d, String hhmm) {
        return d.atTime(LocalTime.parse(hhmm)).atZone(ZONE).toInstant().toEpochMilli();
    }

    private static LocalDate date(Req r, String ms) {
        return Instant.ofEpochMilli(r.asLong("date", ms)).atZone(ZONE).toLocalDate();
    }

    private static String label(LocalDate d) {
        return String.format("%02d/%02d", d.getDayOfMonth(), d.getMonthValue());
    }

    private static String meal(boolean dinner) {
        return dinner ? "jantar" : "almoço";
    }

    private static boolean runsOn(Shift def, LocalDate d) {
        return def.weekdays == null || Arrays.stream(def.weekdays).anyMatch(day -> day == d.getDayOfWeek().getValue());
    }

    private static Shift defById(State state, long id) {
        for (Shift def : state.shifts) {
            if (def.id == id) {
                return def;
            }
        }
        return null;
    }

    private static Shift def(Req r, String id) {
        Shift def = defById(r.state, r.asLong("shiftId", id));
        if (def == null) {
            throw new Fail(Backend.NOT_FOUND, "Turno não encontrado: " + id);
        }
        return def;
    }

    private static int remaining(State state, Shift def, LocalDate d) {
        int taken = 0;
        for (Booking b : state.shiftBookings) {
            taken += b.shiftId == def.id && b.date.equals(d.toString()) ? 1 : 0;
        }
        return Math.max(0, def.vacancies - taken);
    }

    /** The shift the worker booked for that meal on that date, or null. */
    private static Shift booked(State state, Worker w, LocalDate d, boolean dinner) {
        for (Booking b : state.shiftBookings) {
            Shift def = defById(state, b.shiftId);
            if (b.workerId == w.id && b.date.equals(d.toString()) && def != null && def.dinner == dinner) {
                return def;
            }
        }
        return null;
    }

    private static JsonObject hubJson(Hub hub) {
        JsonObject o = new JsonObject();
        o.addProperty("id", hub.id);
        o.addProperty("name", hub.name);
        return o;
    }

    /** model.shift2.Shift for one date: vacancyCounter is what is left; selected when the worker booked it. */
    private static JsonObject shift(State state, Shift def, LocalDate d, Worker w) {
        Hub hub = null;
        for (Hub h : state.shiftHubs) {
            hub = h.id == def.hubId ? h : hub;
        }
        int left = remaining(state, def, d);
        Shift mine = booked(state, w, d, def.dinner);
        JsonObject o = new JsonObject();
        o.addProperty("id", def.id);
        o.addProperty("from", millis(d, def.from));
        o.addProperty("to", millis(d, def.to));
        o.addProperty("dinner", def.dinner);
        o.addProperty("available", left > 0);
        o.addProperty("selected", mine == def);
        o.addProperty("gain", def.gain);
        o.addProperty("incentive", def.incentive);
        o.addProperty("vacancyCounter", left);
        o.addProperty("incentiveText", def.incentiveText);
        o.addProperty("hub", hub != null ? hub.name : null);
        o.addProperty("address", def.address != null ? def.address : hub != null ? hub.address : null);
        o.addProperty("urlDetails", def.urlDetails);
        o.addProperty("shiftType", def.shiftType);
        o.addProperty("removable", def.removable);
        o.addProperty("scheduleId", scheduleId(window(state)));
        return o;
    }

    /** model.shift2.ShiftDate: the worker's bookings and, per meal, the vacancies left over all shifts. */
    private static JsonObject shiftDate(State state, Worker w, LocalDate d) {
        JsonObject o = new JsonObject();
        o.addProperty("date", millis(d));
        o.addProperty("shiftScheduleId", scheduleId(window(state)));
        for (boolean dinner : new boolean[] {false, true}) {
            int left = 0;
            for (Shift def : state.shifts) {
                left += def.dinner == dinner && runsOn(def, d) ? remaining(state, def, d) : 0;
            }
            o.addProperty(dinner ? "dinnerVacancyCounter" : "lunchVacancyCounter", left);
            Shift mine = booked(state, w, d, dinner);
            if (mine != null) {
                o.add(dinner ? "dinnerShift" : "lunchShift", shift(state, mine, d, w));
            }
        }
        return o;
    }
}
