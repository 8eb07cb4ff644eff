// Part of the replacement of the app's server (stubs/): the More tab's services: surveys and their answers,
// benefit and vacancy documents (files under /saada/app/docs/), document opens, vacancy applications, the
// career evaluation (ECE) experience forms and promotion applications, and the staff (cashier) schedules.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MoreApi implements StubServer.Module {

    static final int DOC_VACANCY = 1, DOC_BENEFITS = 2;
    static final int PAGE_SIZE = 10;
    /** Survey answer types as the app reads them. */
    static final int ANS_MULTIPLE = 1, ANS_FREE_TEXT = 3;

    JsonArray surveys, surveyResponses, documents, documentViews, vacancyApplications, schedules;
    JsonObject ece;

    @Override
    public void register(StubServer server) {
        JsonObject seed = server.seed("more").getAsJsonObject();
        surveys = seed.getAsJsonArray("surveys");
        surveyResponses = seed.getAsJsonArray("surveyResponses");
        documents = seed.getAsJsonArray("documents");
        documentViews = seed.getAsJsonArray("documentViews");
        vacancyApplications = seed.getAsJsonArray("vacancyApplications");
        schedules = seed.getAsJsonArray("schedules");
        ece = seed.getAsJsonObject("ece");

        // ---- surveys ----
        server.route("api/getSurveyList", r -> {
            int me = rid(r.employee());
            List<JsonObject> open = new ArrayList<>();
            for (JsonElement e : surveys) {
                JsonObject s = e.getAsJsonObject();
                if (isOpen(s) && !answered(s.get("surveyRid").getAsInt(), me)) {
                    JsonObject row = s.deepCopy();
                    row.remove("surveyQuestionList");
                    open.add(row);
                }
            }
            return StubServer.ok(open);
        });
        server.route("api/getSurveyQuestions", r -> {
            int me = rid(r.employee());
            JsonObject s = byInt(surveys, "surveyRid", r.intParam("surveyId", -1));
            if (s == null) return StubServer.fail(-1, "Survey not found");
            if (!isOpen(s)) return StubServer.fail(-1, "This survey is closed");
            if (answered(s.get("surveyRid").getAsInt(), me)) return StubServer.fail(-1, "You have already answered this survey");
            return StubServer.ok(s);
        });
        server.route("api/submitSurvey", r -> {
            int me = rid(r.employee());
            JsonObject body = r.json();
            JsonObject s = byInt(surveys, "surveyRid", intOf(body, "surveyRid"));
            if (s == null) return StubServer.fail(-1, "Survey not found");
            if (!isOpen(s)) return StubServer.fail(-1, "This survey is closed");
            if (answered(s.get("surveyRid").getAsInt(), me)) return StubServer.fail(-1, "You have already answered this survey");
            JsonArray answers = body.has("answerList") && body.get("answerList").isJsonArray() ? body.getAsJsonArray("answerList") : new JsonArray();
            String refusal = checkAnswers(s, answers);
            if (refusal != null) return StubServer.fail(-1, refusal);
            JsonObject response = new JsonObject();
            response.addProperty("surveyRid", s.get("surveyRid").getAsInt());
            response.addProperty("empRid", me);
            response.add("answerList", answers);
            surveyResponses.add(response);
            return StubServer.ok("Thank you for your answers", null);
        });

        // ---- documents: benefits and vacancies ----
        server.route("api/listBenefits", r -> {
            r.employee();
            return StubServer.ok(documentPage(DOC_BENEFITS, r.intParam("page", 1), -1));
        });
        server.route("api/listVacancies", r -> StubServer.ok(documentPage(DOC_VACANCY, r.intParam("page", 1), rid(r.employee()))));
        // The app sends the document in "user" and the employee in "notificationType" (its callers' order).
        server.route("api/Notification_Count", r -> {
            int me = rid(r.employee());
            JsonObject doc = byInt(documents, "docRid", r.intParam("user", -1));
            if (doc == null) return StubServer.fail(-1, "Document not found");
            JsonObject view = new JsonObject();
            view.addProperty("docRid", doc.get("docRid").getAsInt());
            view.addProperty("empRid", me);
            documentViews.add(view);
            return StubServer.ok("Opened " + AuthApi.str(doc, "title"), null);
        });
        server.route("api/applyVacancy", r -> {
            int me = rid(r.employee());
            JsonObject doc = byInt(documents, "docRid", r.intParam("docRid", -1));
            if (doc == null || doc.get("docType").getAsInt() != DOC_VACANCY) return StubServer.fail(-1, "Vacancy not found");
            if (applied(doc.get("docRid").getAsInt(), me)) return StubServer.fail(-1, "You have already applied for this vacancy");
            JsonObject application = new JsonObject();
            application.addProperty("docRid", doc.get("docRid").getAsInt());
            application.addProperty("empRid", me);
            vacancyApplications.add(application);
            return StubServer.ok("Your application for " + AuthApi.str(doc, "title") + " has been sent", null);
        });

        // ---- career evaluation (ECE) ----
        server.route("api/getMoreECE", r -> {
            JsonObject me = r.employee();
            boolean eligible = false;
            for (JsonElement g : ece.getAsJsonArray("grades")) eligible |= g.getAsInt() == me.get("grade").getAsInt();
            return StubServer.ok(eligible);
        });
        server.route("api/getFormDetails", r -> {
            r.employee();
            JsonObject data = new JsonObject();
            data.add("eceForms", ece.get("eceForms"));
            data.add("businessUnits", ece.get("businessUnits"));
            return StubServer.ok(data);
        });
        server.route("api/listECEForms", r -> StubServer.ok(experiences(rid(r.employee()))));
        server.route("api/postForm", r -> {
            int me = rid(r.employee());
            JsonObject body = r.json();
            for (String field : new String[]{"position", "country", "store"}) {
                if (blank(AuthApi.str(body, field))) return StubServer.fail(-1, "Please enter " + field);
            }
            LocalDate from = date(AuthApi.str(body, "fromDate")), to = date(AuthApi.str(body, "toDate"));
            if (from == null || to == null) return StubServer.fail(-1, "Please enter valid dates");
            if (from.isAfter(to)) return StubServer.fail(-1, "From Date is after To Date");
            if (to.isAfter(LocalDate.now())) return StubServer.fail(-1, "To Date is in the future");
            int id = 0;
            for (JsonElement e : ece.getAsJsonArray("experiences")) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
            JsonObject form = new JsonObject();
            form.addProperty("id", id + 1);
            form.addProperty("empRid", me);
            for (String field : new String[]{"position", "store", "country"}) form.addProperty(field, AuthApi.str(body, field).trim());
            form.addProperty("fromDate", from.toString());
            form.addProperty("toDate", to.toString());
            ece.getAsJsonArray("experiences").add(form);
            return StubServer.ok("Experience added", null);
        });
        server.route("api/deleteForm", r -> {
            int me = rid(r.employee());
            JsonArray all = ece.getAsJsonArray("experiences");
            JsonObject form = byInt(all, "id", r.intParam("ideaId", -1));
            if (form == null || form.get("empRid").getAsInt() != me) return StubServer.fail(-1, "Form not found");
            all.remove(form);
            return StubServer.ok("Experience deleted", null);
        });
        server.route("api/applyPromotion", r -> {
            int me = rid(r.employee());
            JsonObject body = r.json();
            JsonObject app = body.has("application") && body.get("application").isJsonObject() ? body.getAsJsonObject("application") : new JsonObject();
            JsonObject form = byInt(ece.getAsJsonArray("eceForms"), "id", intOf(app, "eceFormId"));
            if (form == null) return StubServer.fail(-1, "Please choose an application");
            List<JsonObject> mine = experiences(me);
            if (mine.isEmpty()) return StubServer.fail(-1, "Please add your experience first");
            for (JsonElement e : ece.getAsJsonArray("applications")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("empRid").getAsInt() == me && a.get("eceFormId").getAsInt() == form.get("id").getAsInt())
                    return StubServer.fail(-1, "Your application for " + AuthApi.str(form, "name") + " is pending");
            }
            JsonObject a = new JsonObject();
            a.addProperty("empRid", me);
            a.addProperty("eceFormId", form.get("id").getAsInt());
            a.addProperty("willingToRelocate", intOf(app, "willingToRelocate") == 1 ? 1 : 0);
            JsonArray exp = new JsonArray();
            for (JsonObject x : mine) exp.add(x);
            a.add("experiences", exp);
            ece.getAsJsonArray("applications").add(a);
            return StubServer.ok("Your application for " + AuthApi.str(form, "name") + " has been sent", null);
        });

        // ---- staff schedules ----
        // The app sends the employee code in "scheduleDate" (its callers' meaning).
        server.route("api/getCashierList", r -> {
            JsonObject me = r.employee();
            String empId = r.param("scheduleDate");
            if (empId == null || !empId.equals(AuthApi.str(me, "empId"))) return StubServer.fail(-1, "No schedules for " + empId);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : schedules) {
                JsonObject s = e.getAsJsonObject();
                if (empId.equals(AuthApi.str(s, "empId"))) {
                    JsonObject row = new JsonObject();
                    for (String f : new String[]{"cashierId", "scheduleId", "startDate", "endDate"}) row.add(f, s.get(f));
                    rows.add(row);
                }
            }
            return StubServer.ok(rows);
        });
        // The app sends the cashier id in "dateFrom" and the schedule id in "dateTo" (its callers' meaning).
        server.route("api/getScheduleList", r -> {
            JsonObject me = r.employee();
            for (JsonElement e : schedules) {
                JsonObject s = e.getAsJsonObject();
                if (AuthApi.str(s, "cashierId").equals(r.param("dateFrom")) && AuthApi.str(s, "scheduleId").equals(r.param("dateTo"))
                        && AuthApi.str(s, "empId").equals(AuthApi.str(me, "empId"))) {
                    return StubServer.ok(s.get("days"));
                }
            }
            return StubServer.fail(-1, "Schedule not found");
        });
    }

    // ---- for tests and other parts ----

    /** The answers an employee gave to a survey, or null. */
    public JsonObject surveyResponse(int surveyRid, int empRid) {
        for (JsonElement e : surveyResponses) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("surveyRid").getAsInt() == surveyRid && o.get("empRid").getAsInt() == empRid) return o;
        }
        return null;
    }

    /** How often an employee opened a document. */
    public int views(int docRid, int empRid) {
        int n = 0;
        for (JsonElement e : documentViews) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("docRid").getAsInt() == docRid && o.get("empRid").getAsInt() == empRid) n++;
        }
        return n;
    }

    public boolean applied(int docRid, int empRid) {
        for (JsonElement e : vacancyApplications) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("docRid").getAsInt() == docRid && o.get("empRid").getAsInt() == empRid) return true;
        }
        return false;
    }

    /** An employee's ECE experience forms. */
    public List<JsonObject> experiences(int empRid) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : ece.getAsJsonArray("experiences")) {
            if (e.getAsJsonObject().get("empRid").getAsInt() == empRid) mine.add(e.getAsJsonObject());
        }
        return mine;
    }

    /** An employee's promotion applications. */
    public List<JsonObject> promotionApplications(int empRid) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : ece.getAsJsonArray("applications")) {
            if (e.getAsJsonObject().get("empRid").getAsInt() == empRid) mine.add(e.getAsJsonObject());
        }
        return mine;
    }

    // ---- rules ----

    private boolean answered(int surveyRid, int empRid) {
        return surveyResponse(surveyRid, empRid) != null;
    }

    private static boolean isOpen(JsonObject survey) {
        LocalDate today = LocalDate.now();
        LocalDate start = date(AuthApi.str(survey, "startDate")), end = date(AuthApi.str(survey, "endDate"));
        return (start == null || !today.isBefore(start)) && (end == null || !today.isAfter(end));
    }

    /**
     * Null when the answers fit the survey: each names one of its questions (a linked question only after
     * the option that brings it in) and one of that question's options (option 0 with text for free text),
     * every top-level question is answered, and single-choice questions have one answer; else the reason.
     */
    private static String checkAnswers(JsonObject survey, JsonArray answers) {
        List<JsonObject> asked = new ArrayList<>();
        for (JsonElement q : survey.getAsJsonArray("surveyQuestionList")) asked.add(q.getAsJsonObject());
        Set<Integer> chosen = new HashSet<>();
        for (JsonElement a : answers) chosen.add(intOf(a.getAsJsonObject(), "optionRid"));
        // linked questions count as asked once their option is chosen
        for (int i = 0; i < asked.size(); i++) {
            for (JsonElement o : options(asked.get(i))) {
                JsonObject opt = o.getAsJsonObject();
                if (opt.has("linkedQuestion") && opt.get("linkedQuestion").isJsonObject() && chosen.contains(intOf(opt, "optionRid")))
                    asked.add(opt.getAsJsonObject("linkedQuestion"));
            }
        }
        for (JsonElement a : answers) {
            JsonObject ans = a.getAsJsonObject();
            JsonObject q = null;
            for (JsonObject x : asked) if (intOf(x, "qnRid") == intOf(ans, "qnRid")) q = x;
            if (q == null) return "Question " + intOf(ans, "qnRid") + " is not part of this survey";
            if (intOf(q, "answerType") == ANS_FREE_TEXT) {
                if (blank(AuthApi.str(ans, "optionText"))) return "Please answer [" + AuthApi.str(q, "question") + "]";
            } else if (byInt(options(q), "optionRid", intOf(ans, "optionRid")) == null) {
                return "Option " + intOf(ans, "optionRid") + " does not belong to [" + AuthApi.str(q, "question") + "]";
            }
        }
        for (JsonObject q : asked) {
            int n = 0;
            for (JsonElement a : answers) if (intOf(a.getAsJsonObject(), "qnRid") == intOf(q, "qnRid")) n++;
            if (n == 0 && intOf(q, "parentRid") == 0) return "Please answer [" + AuthApi.str(q, "question") + "]";
            if (n > 1 && intOf(q, "answerType") != ANS_MULTIPLE) return "Only one answer to [" + AuthApi.str(q, "question") + "]";
        }
        return null;
    }

    private JsonArray documentPage(int type, int page, int empRid) {
        JsonArray all = new JsonArray();
        for (JsonElement e : documents) {
            if (e.getAsJsonObject().get("docType").getAsInt() == type) all.add(e);
        }
        JsonArray rows = new JsonArray();
        for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            JsonObject row = all.get(i).getAsJsonObject().deepCopy();
            if (type == DOC_VACANCY) row.addProperty("applied", applied(row.get("docRid").getAsInt(), empRid));
            rows.add(row);
        }
        return rows;
    }

    private static JsonArray options(JsonObject question) {
        JsonElement o = question.get("optionList");
        return o != null && o.isJsonArray() ? o.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject byInt(JsonArray array, String field, int value) {
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsInt() == value) return o;
        }
        return null;
    }

    private static int intOf(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? -1 : e.getAsInt();
    }

    private static int rid(JsonObject employee) {
        return employee.get("empRid").getAsInt();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static LocalDate date(String s) {
        if (s == null) return null;
        try {
            return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s);
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
