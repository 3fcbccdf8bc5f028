// Stand-in for the app's backend worker tools routes: earnings, diagnostic, profile change.
package localbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import localbackend.Backend.Answer;
import localbackend.Backend.Fail;
import localbackend.Backend.Req;
import localbackend.State.FinancialEntry;
import localbackend.State.RejectedJob;
import localbackend.State.Worker;

/** Every URL also carries api_key=..., which is ignored. */
final class ToolsRoutes {

    /** Diagnostic card status, as the app colours it. */
    private static final int OK = 1, ATTENTION = 2, ERROR = 3;

    static void register(Backend b) {
        b.get("api/worker/financialList", ToolsRoutes::financialList);
        b.get("api/diagnostic/{workerId}/diagnose", ToolsRoutes::diagnose);
        b.get("api/worker/changeWorkerInfo/{id}", ToolsRoutes::changeWorkerInfo);
    }

    /**
     * ?workerId= -> FinancialEntryRequest {code, data{financialEntryList[{id, description, value,
     * job, creationDate}] newest first, rejectedJobs{jobsCount, jobsValue}}}.
     */
    static Answer financialList(Req r) {
        Worker w = r.worker("workerId", r.q("workerId"));
        List<FinancialEntry> entries = new ArrayList<>();
        for (FinancialEntry e : r.state.financialEntries) {
            if (e.workerId == w.id) {
                entries.add(e);
            }
        }
        // the dates are ISO texts, which sort as they read
        entries.sort(Comparator.comparing((FinancialEntry e) -> e.creationDate).reversed());
        long count = 0, value = 0;
        for (RejectedJob j : r.state.rejectedJobs) {
            if (j.workerId == w.id) {
                count++;
                value += j.value;
            }
        }
        JsonObject rejected = new JsonObject();
        rejected.addProperty("jobsCount", count);
        rejected.addProperty("jobsValue", value);
        JsonObject data = new JsonObject();
        data.add("financialEntryList", Backend.GSON.toJsonTree(entries));
        data.add("rejectedJobs", rejected);
        return Answer.ok(null, data);
    }

    /**
     * /{workerId}/diagnose -> DiagnoseListRequest {code, data{diagnostic[{status, message, info[{label,
     * result}]}]}}: one card each for the account, the connection, the registration and the rating,
     * with 1 ok, 2 attention, 3 error and a tip (message) on what to do.
     */
    static Answer diagnose(Req r) {
        Worker w = r.worker("workerId", r.p("workerId"));
        JsonArray cards = new JsonArray();

        boolean terms = r.state.hasAcceptedTerms(w), photo = w.photoBytes != null;
        cards.add(card(!terms ? ERROR : !photo ? ATTENTION : OK,
                !terms ? "Aceite os termos de uso para receber entregas."
                        : !photo ? "Envie a sua foto pelo atendimento." : "Sua conta está em dia.",
                "Conta", w.login, "Termos de uso", terms ? "Aceitos" : "Pendentes", "Foto", photo ? "Enviada" : "Ausente"));

        boolean token = r.state.tokens.containsValue(w.id);
        cards.add(card(w.loginCount == 0 ? ERROR : !token ? ATTENTION : OK,
                w.loginCount == 0 ? "Entre no aplicativo com o seu usuário e a sua senha."
                        : !token ? "Feche e abra o aplicativo para ligar o recebimento de ofertas."
                        : "O aplicativo está ligado ao servidor.",
                "Conexão", w.loginCount == 0 ? "Sem acesso" : "Ativa",
                "Último acesso", w.loginCount == 0 ? "Nenhum" : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(w.lastLoginAt)),
                "Ofertas", token ? "Ligadas" : "Desligadas"));

        JsonObject profile = w.profile != null ? w.profile : new JsonObject();
        String bank = text(part(profile, "financialData"), "bankName");
        int deliveryTypes = selectedTags(profile, 0), equipments = selectedTags(profile, 1);
        cards.add(card(bank == null ? ERROR : deliveryTypes == 0 ? ATTENTION : OK,
                bank == null ? "Informe no perfil os seus dados bancários para receber os pagamentos."
                        : deliveryTypes == 0 ? "Escolha no perfil os tipos de entrega que você faz."
                        : "Seu cadastro está completo.",
                "Cadastro", w.name, "Banco", bank == null ? "Não informado" : bank,
                "Tipos de entrega", String.valueOf(deliveryTypes), "Equipamentos", String.valueOf(equipments)));

        cards.add(card(w.rating == null || w.rating >= 4 ? OK : w.rating >= 3 ? ATTENTION : ERROR,
                w.rating == null || w.rating >= 4 ? "Continue assim!"
                        : "Sua nota está baixa: veja o que os clientes disseram na sua pontuação.",
                "Avaliação", w.rating == null ? "Sem avaliações" : String.valueOf(w.rating)));

        JsonObject data = new JsonObject();
        data.add("diagnostic", cards);
        return Answer.ok(null, data);
    }

    /**
     * /{id}?data=<ProfileUpdate JSON> -> {code, message}. A non-blank personalData phone or password
     * replaces the worker's; companyData and financialData fields replace the profile's; tags are the
     * selected ones (the others become unselected).
     */
    static Answer changeWorkerInfo(Req r) {
        Worker w = r.worker("id", r.p("id"));
        JsonObject data;
        try {
            data = Backend.GSON.fromJson(r.need("data"), JsonObject.class);
        } catch (RuntimeException e) {
            throw new Fail(Backend.BAD_REQUEST, "Dados inválidos: " + e.getMessage());
        }
        if (w.profile == null) {
            w.profile = new JsonObject();
        }
        JsonObject personal = part(data, "personalData");
        if (text(personal, "phone") != null) {
            w.phone = text(personal, "phone");
        }
        if (text(personal, "password") != null) {
            w.password = text(personal, "password");
        }
        for (String name : new String[] {"companyData", "financialData"}) {
            JsonObject changed = part(data, name);
            if (changed != null) {
                JsonObject kept = part(w.profile, name) != null ? part(w.profile, name) : new JsonObject();
                for (Map.Entry<String, JsonElement> e : changed.entrySet()) {
                    kept.add(e.getKey(), e.getValue().deepCopy());
                }
                w.profile.add(name, kept);
            }
        }
        if (data.get("tags") instanceof JsonArray && w.profile.get("tags") instanceof JsonArray) {
            Set<Long> selected = new HashSet<>();
            for (JsonElement t : data.getAsJsonArray("tags")) {
                selected.add(t.getAsJsonObject().get("id").getAsLong());
            }
            for (JsonElement t : w.profile.getAsJsonArray("tags")) {
                t.getAsJsonObject().addProperty("selected", selected.contains(t.getAsJsonObject().get("id").getAsLong()));
            }
        }
        return Answer.ok("Dados atualizados.", null);
    }

    /** A card: status, tip, then label/result pairs. */
    private static JsonObject card(int status, String message, String... labelsAndResults) {
        JsonArray info = new JsonArray();
        for (int i = 0; i < labelsAndResults.length; i += 2) {
            JsonObject row = new JsonObject();
            row.addProperty("label", labelsAndResults[i]);
            row.addProperty("result", labelsAndResults[i + 1]);
            info.add(row);
        }
        JsonObject card = new JsonObject();
        card.addProperty("status", status);
        card.addProperty("message", message);
        card.add("info", info);
        return card;
    }

    private static int selectedTags(JsonObject profile, int groupingId) {
        int n = 0;
        if (profile.get("tags") instanceof JsonArray) {
            for (JsonElement t : profile.getAsJsonArray("tags")) {
                JsonObject tag = t.getAsJsonObject();
                if (tag.has("selected") && tag.get("selected").getAsBoolean() && tag.get("groupingId").getAsInt() == groupingId) {
                    n++;
                }
            }
        }
        return n;
    }

    private static JsonObject part(JsonObject o, String name) {
        return o != null && o.get(name) instanceof JsonObject ? o.getAsJsonObject(name) : null;
    }

    /** The field as text; null when absent or blank. */
    private static String text(JsonObject o, String name) {
        JsonElement v = o != null ? o.get(name) : null;
        return v == null || v.isJsonNull() || v.getAsString().trim().isEmpty() ? null : v.getAsString().trim();
    }
}
