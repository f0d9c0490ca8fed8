// Stand-in for the app's web server (the backend under /androx/), written from the app's own
// HTTP calls, for running and testing the app here. All data is kept in memory, seeded at start
// from the tab-separated files in stubs/data (or the data dir given on the command line).
// Run from the project root: java stubs/StubServer.java [port] [dataDir]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's /androx/ requests on the loopback address, using only in-memory state. route
 * first checks fixed endpoints, then each entry of KINDS for its list, delete, upload and
 * monitoring paths, then stored-file downloads under pelaksanaan/_file/ and seminar/_file/, and
 * otherwise returns a JSON 404. Every route call runs under LOCK, so the shared lists, the file
 * maps and the single nextId counter change one request at a time; that counter numbers both
 * reports and announcements. Uploads come from the multipart part named uploaded_file, are stored
 * under id-filename, and that name is what clients get back as the url.
 */
public class StubServer {
    static final Object LOCK = new Object();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final String JSON = "application/json; charset=utf-8";

    static List<Map<String, String>> users, kegiatan, deathline, revisi;
    static final List<Item> items = new ArrayList<>();
    static final List<Map<String, String>> pengumuman = new ArrayList<>(); // id, isi, dari, dikirim, url_1
    static final Map<String, Map<String, byte[]>> files = new HashMap<>(); // folder -> stored name -> bytes
    static int nextId = 1;

    static class Item {
        String id, kind, idUser, dari, jenis, jenisproposal, darisampai, keterangan, bulan, tahun, tgl, updateterakhir, url1;
    }

    /** One report kind: list/delete paths and params, upload receiver, file folder, monitoring name (null = not monitored). */
    record Kind(String key, String dir, String list, String listParam, String del, String delParam,
                String receiver, String folder, String mon) {}

    static Kind k(String key, String dir, String receiver, String folder, String mon) {
        return new Kind(key, dir, "daftar.php", "id_user", "delete.php", "id", receiver, folder, mon);
    }

    static final List<Kind> KINDS = List.of(
        new Kind("proposal", "pelaksanaan/proposal/", "daftar_proposal.php", "iduser", "delete_proposal.php", "idproposal",
                 "receiver-upload-proposal.php", "pelaksanaan", "proposal"),
        k("bulanan", "pelaksanaan/lapbulanan/", "receiver-upload-bulanan.php", "pelaksanaan", "bulanan"),
        k("strategis", "pelaksanaan/lapstrategis/", "receiver-upload-strategis.php", "pelaksanaan", "strategis"),
        k("triwulan", "pelaksanaan/laptriwulan/", "receiver-upload-triwulan.php", "pelaksanaan", "triwulan"),
        k("tengah", "pelaksanaan/laptengahtahun/", "receiver-upload-tengah-tahun.php", "pelaksanaan", "tengah"),
        k("akhir", "pelaksanaan/lapakhir/", "receiver-upload-akhir.php", "pelaksanaan", "akhir"),
        k("seminar-proposal", "seminar/proposal/", "receiver-upload-seminar-proposal.php", "seminar", null),
        k("seminar-tengah", "seminar/tengahtahun/", "receiver-upload-seminar-tengah-tahun.php", "seminar", null),
        k("seminar-hasil", "seminar/hasil/", "receiver-upload-seminar-hasil.php", "seminar", null));

    record Resp(int code, String type, byte[] body) {}
    record FilePart(String name, byte[] data) {}

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path dir = Path.of(args.length > 1 ? args[1] : "stubs/data");
        users = load(dir, "users.tsv");
        kegiatan = load(dir, "kegiatan.tsv");
        deathline = load(dir, "deathline.tsv");
        revisi = load(dir, "revisianggaran.tsv");
        files.put("pelaksanaan", new HashMap<>());
        files.put("seminar", new HashMap<>());
        files.put("pengumuman", new HashMap<>());

        HttpServer server = HttpServer.create(
            new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 0);
        server.createContext("/androx/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Stub server listening on http://127.0.0.1:" + server.getAddress().getPort() + "/androx/");
        System.out.flush();
    }

    // ---------------------------------------------------------------- data files

    static List<Map<String, String>> load(Path dir, String name) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        Path f = dir.resolve(name);
        if (!Files.isRegularFile(f)) return rows;
        List<String> lines = Files.readAllLines(f, StandardCharsets.UTF_8);
        if (lines.isEmpty()) return rows;
        String[] head = lines.get(0).replace("\uFEFF", "").split("\t", -1);
        for (String line : lines.subList(1, lines.size())) {
            if (line.isBlank()) continue;
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) row.put(head[i].trim(), i < cells.length ? cells[i] : "");
            rows.add(row);
        }
        return rows;
    }

    static String get(Map<String, String> m, String key) {
        String v = m == null ? null : m.get(key);
        return v == null ? "" : v;
    }

    static Map<String, String> user(String id) {
        for (Map<String, String> u : users) if (get(u, "id").equals(id)) return u;
        return null;
    }

    static String now() { return LocalDateTime.now().format(TIME); }

    // ---------------------------------------------------------------- HTTP plumbing

    static void handle(HttpExchange ex) throws IOException {
        Resp r;
        try {
            String path = ex.getRequestURI().getPath().substring("/androx/".length());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data");
            Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
            if (!multipart) p.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            synchronized (LOCK) {
                r = route(path, p, multipart ? ct : null, body);
            }
        } catch (Exception e) {
            r = json(500, obj("kode", "0", "pesan", "Kesalahan server: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(r.body());
        }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- JSON

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    static void write(StringBuilder sb, Object o) {
        if (o instanceof Map<?, ?> m) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List<?> l) {
            sb.append('[');
            for (int i = 0; i < l.size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, l.get(i));
            }
            sb.append(']');
        } else {
            String s = o == null ? "" : o.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"' -> sb.append("\\\"");
                    case '\\' -> sb.append("\\\\");
                    case '\n' -> sb.append("\\n");
                    case '\r' -> sb.append("\\r");
                    case '\t' -> sb.append("\\t");
                    case '\b' -> sb.append("\\b");
                    case '\f' -> sb.append("\\f");
                    default -> {
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                    }
                }
            }
            sb.append('"');
        }
    }

    static Resp json(int code, Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return new Resp(code, JSON, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Resp ok(Object o) { return json(200, o); }
    static Resp msg(String kode, String pesan) { return ok(obj("kode", kode, "pesan", pesan)); }

    // ---------------------------------------------------------------- routing

    static Resp route(String path, Map<String, String> p, String ct, byte[] body) {
        switch (path) {
            case "cek_user.php": return login(p);
            case "cek_hak_upload.php": return hakUpload(p.get("id"));
            case "pelaksanaan/deathline.php": return deathline();
            case "pemantauan/dashboard.php": return dashboard(get(p, "tahun"));
            case "receiver-upload.php": return uploadIntoProposal(p, ct, body);
            case "pengumuman/daftar_pengumuman.php": return daftarPengumuman();
            case "pengumuman/tambah_pengumuman.php": return tambahPengumuman(p.get("id_user"), get(p, "isi"), null);
            case "receiver-upload-pengumuman.php": {
                FilePart f = filePart(ct, body);
                if (f == null) return msg("0", "Tidak ada file yang diupload");
                return tambahPengumuman(p.get("id_user"), get(p, "keterangan"), f);
            }
            case "revisianggaran/daftar_revisianggaran.php": return daftarRevisi();
            case "pengumuman/notif_pengumuman.php": return notif(get(p, "terakhir"));
            default: break;
        }
        for (Kind k : KINDS) {
            if (path.equals(k.dir() + k.list())) return list(k, p.get(k.listParam()));
            if (path.equals(k.dir() + k.del())) return delete(k, p.get(k.delParam()));
            if (path.equals(k.receiver())) return upload(k, p, ct, body);
            if (k.mon() != null && path.equals("pemantauan/" + k.mon() + ".php")) return pemantauan(k, get(p, "tahun"));
            if (k.mon() != null && path.equals("pemantauan/daftar-" + k.mon() + ".php")) return daftarPemantauan(k, p.get("id_user"));
        }
        for (String folder : List.of("pelaksanaan", "seminar")) {
            String prefix = folder + "/_file/";
            if (path.startsWith(prefix)) {
                byte[] data = files.get(folder).get(path.substring(prefix.length()));
                if (data == null) break;
                return new Resp(200, "application/octet-stream", data);
            }
        }
        return json(404, obj("kode", "0", "pesan", "Tidak ditemukan"));
    }

    // ---------------------------------------------------------------- users

    static Resp login(Map<String, String> p) {
        for (Map<String, String> u : users) {
            if (get(u, "username").equals(get(p, "us")) && get(u, "password").equals(get(p, "pass")) && !get(p, "us").isEmpty())
                return ok(obj("kode", "1", "pesan", "Login berhasil", "id", get(u, "id"), "nama", get(u, "nama"),
                              "jabatan", get(u, "jabatan")));
        }
        return ok(obj("kode", "0", "pesan", "Username atau password salah", "id", "", "nama", "", "jabatan", ""));
    }

    static Resp hakUpload(String id) {
        for (Map<String, String> kg : kegiatan) if (get(kg, "pj").equals(id)) return msg("1", "");
        return msg("0", "Anda bukan penanggung jawab kegiatan, tidak berhak mengunggah laporan");
    }

    // ---------------------------------------------------------------- reports

    static Item find(String kind, String id) {
        for (Item it : items) if (it.kind.equals(kind) && it.id.equals(id)) return it;
        return null;
    }

    static Resp list(Kind k, String idUser) {
        List<Object> result = new ArrayList<>();
        for (Item it : items) {
            if (!it.kind.equals(k.key()) || !it.idUser.equals(idUser)) continue;
            result.add(obj("id", it.id, "dari", it.dari, "jenis", it.jenis, "jenisproposal", it.jenisproposal,
                           "darisampai", it.darisampai, "keterangan", it.keterangan, "bulan", it.bulan, "tahun", it.tahun,
                           "tgl", it.tgl, "updateterakhir", it.updateterakhir, "url1", it.url1));
        }
        if (result.isEmpty()) return ok(obj("kode", "0", "pesan", "Tidak ada data", "result", result));
        return ok(obj("kode", "1", "pesan", "", "result", result));
    }

    static Resp delete(Kind k, String id) {
        Item it = find(k.key(), id);
        if (it == null) return msg("0", "Data tidak ditemukan");
        items.remove(it);
        if (!it.url1.isEmpty()) files.get(k.folder()).remove(it.url1);
        return msg("1", "Data berhasil dihapus");
    }

    static Resp upload(Kind k, Map<String, String> p, String ct, byte[] body) {
        Map<String, String> u = user(p.get("id_user"));
        if (u == null) return msg("0", "User tidak dikenal");
        FilePart f = filePart(ct, body);
        if (f == null) return msg("0", "Tidak ada file yang diupload");
        Item it = new Item();
        it.id = String.valueOf(nextId++);
        it.kind = k.key();
        it.idUser = get(u, "id");
        it.dari = get(u, "nama");
        it.keterangan = get(p, "keterangan");
        it.bulan = get(p, "bulan");
        it.tahun = get(p, "tahun").isEmpty() ? String.valueOf(LocalDate.now().getYear()) : get(p, "tahun");
        it.jenisproposal = "";
        it.darisampai = "";
        it.jenis = "";
        if (k.key().equals("proposal")) {
            it.jenis = "Proposal";
            it.jenisproposal = get(p, "jenisproposal");
            it.darisampai = get(p, "dari") + "-" + get(p, "sampai");
        } else if (k.key().equals("bulanan") || k.key().equals("triwulan")) {
            it.jenis = it.bulan + "/" + it.tahun;
        }
        it.tgl = it.updateterakhir = now();
        it.url1 = it.id + "-" + f.name();
        files.get(k.folder()).put(it.url1, f.data());
        items.add(it);
        return msg("1", "Upload berhasil");
    }

    static Resp uploadIntoProposal(Map<String, String> p, String ct, byte[] body) {
        Item it = find("proposal", p.get("idproposal"));
        if (it == null) return msg("0", "Proposal tidak ditemukan");
        if (!"url1".equals(p.get("nomorurl"))) return msg("0", "Nomor url tidak dikenal");
        FilePart f = filePart(ct, body);
        if (f == null) return msg("0", "Tidak ada file yang diupload");
        Map<String, byte[]> store = files.get("pelaksanaan");
        if (!it.url1.isEmpty()) store.remove(it.url1);
        it.url1 = it.id + "-" + f.name();
        store.put(it.url1, f.data());
        it.updateterakhir = now();
        return msg("1", "Upload berhasil");
    }

    static Resp deathline() {
        if (deathline.isEmpty()) return ok(obj("kode", "0", "pesan", "Belum ada batas akhir laporan", "result", List.of()));
        Map<String, String> d = deathline.get(0);
        Map<String, Object> row = obj("proposal", get(d, "proposal"), "bulanan", get(d, "bulanan"), "strategis", get(d, "strategis"),
                                      "triwulan", get(d, "triwulan"), "tengah_tahun", get(d, "tengah_tahun"), "akhir", get(d, "akhir"));
        return ok(obj("kode", "1", "pesan", "", "result", List.of(row)));
    }

    // ---------------------------------------------------------------- monitoring

    static int count(Kind k, String idUser, String tahun) {
        int n = 0;
        for (Item it : items) if (it.kind.equals(k.key()) && it.idUser.equals(idUser) && it.tahun.equals(tahun)) n++;
        return n;
    }

    static Resp dashboard(String tahun) {
        Map<String, Object> r = obj("kode", "1");
        for (Kind k : KINDS) {
            if (k.mon() == null) continue;
            int done = 0;
            for (Map<String, String> kg : kegiatan) if (count(k, get(kg, "pj"), tahun) > 0) done++;
            double pct = kegiatan.isEmpty() ? 0 : done * 100.0 / kegiatan.size();
            r.put(k.mon(), String.valueOf(Math.round(pct * 100) / 100.0));
        }
        return ok(r);
    }

    static Resp pemantauan(Kind k, String tahun) {
        List<Object> result = new ArrayList<>();
        for (Map<String, String> kg : kegiatan) {
            String pj = get(kg, "pj");
            result.add(obj("kode_kegiatan", get(kg, "kode_kegiatan"), "kegiatan", get(kg, "kegiatan"), "pj", pj,
                           "nama", get(user(pj), "nama"), "jumlah", String.valueOf(count(k, pj, tahun))));
        }
        return ok(obj("kode", result.isEmpty() ? "0" : "1", "result", result));
    }

    static Resp daftarPemantauan(Kind k, String idUser) {
        List<Object> result = new ArrayList<>();
        for (Item it : items)
            if (it.kind.equals(k.key()) && it.idUser.equals(idUser))
                result.add(obj("keterangan", it.keterangan, "tgl", it.tgl, "url", it.url1));
        return ok(obj("kode", result.isEmpty() ? "0" : "1", "result", result));
    }

    // ---------------------------------------------------------------- announcements and revisions

    static Resp tambahPengumuman(String idUser, String isi, FilePart f) {
        Map<String, String> u = user(idUser);
        if (u == null) return msg("0", "User tidak dikenal");
        if (f == null && isi.isBlank()) return msg("0", "Isi pengumuman kosong");
        String id = String.valueOf(nextId++);
        String url = "";
        if (f != null) {
            url = id + "-" + f.name();
            files.get("pengumuman").put(url, f.data());
        }
        Map<String, String> a = new LinkedHashMap<>();
        a.put("id", id);
        a.put("isi", isi);
        a.put("dari", get(u, "nama"));
        a.put("dikirim", now());
        a.put("url_1", url);
        pengumuman.add(a);
        return msg("1", f == null ? "Pengumuman berhasil ditambahkan" : "Upload berhasil");
    }

    static Resp daftarPengumuman() {
        List<Object> result = new ArrayList<>();
        for (int i = pengumuman.size() - 1; i >= 0; i--) {
            Map<String, String> a = pengumuman.get(i);
            result.add(obj("id", get(a, "id"), "kode_pengumuman", "PG" + get(a, "id"), "pengumuman", get(a, "isi"),
                           "dari", get(a, "dari"), "dikirim", get(a, "dikirim"), "url_1", get(a, "url_1")));
        }
        if (result.isEmpty()) return ok(obj("kode", "0", "pesan", "Tidak ada pengumuman", "result", result));
        return ok(obj("kode", "1", "pesan", "", "result", result));
    }

    static Resp daftarRevisi() {
        List<Object> result = new ArrayList<>();
        for (Map<String, String> r : revisi)
            result.add(obj("dari", get(r, "dari"), "catatan", get(r, "catatan"), "buka", get(r, "buka"), "tutup", get(r, "tutup"),
                           "url1", get(r, "url1"), "url2", get(r, "url2"), "url3", get(r, "url3"), "url4", get(r, "url4"),
                           "url5", get(r, "url5")));
        if (result.isEmpty()) return ok(obj("kode", "0", "pesan", "Tidak ada revisi anggaran", "result", result));
        return ok(obj("kode", "1", "pesan", "", "result", result));
    }

    static Resp notif(String terakhir) {
        List<Object> pg = new ArrayList<>(), ag = new ArrayList<>(), lp = new ArrayList<>();
        String newest = "";
        for (int i = pengumuman.size() - 1; i >= 0; i--) {
            Map<String, String> a = pengumuman.get(i);
            String t = get(a, "dikirim");
            if (t.compareTo(terakhir) <= 0) continue;
            pg.add(obj("dari", get(a, "dari"), "isi", get(a, "isi"), "dikirim", t, "tipe", "Pengumuman"));
            if (t.compareTo(newest) > 0) newest = t;
        }
        for (Map<String, String> r : revisi) {
            String t = get(r, "waktu");
            if (t.compareTo(terakhir) <= 0) continue;
            ag.add(obj("dari", get(r, "dari"), "tipe", "Revisi Anggaran"));
            if (t.compareTo(newest) > 0) newest = t;
        }
        if (!deathline.isEmpty()) {
            Map<String, String> d = deathline.get(0);
            String t = get(d, "waktu");
            if (t.compareTo(terakhir) > 0) {
                lp.add(obj("dari", get(d, "dari"), "tipe", "Laporan"));
                if (t.compareTo(newest) > 0) newest = t;
            }
        }
        if (pg.isEmpty() && ag.isEmpty() && lp.isEmpty()) return ok(obj("kode", "0"));
        return ok(obj("kode", "1", "pengumuman", pg, "anggaran", ag, "laporan", lp, "waktuakhir", newest));
    }

    // ---------------------------------------------------------------- multipart

    static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(?:\"([^\"]*)\"|([^;\\s]+))");

    /** Returns the part named uploaded_file that carries a file name (spaces made "_", so the name downloads), or null. */
    static FilePart filePart(String ct, byte[] body) {
        if (ct == null) return null;
        Matcher m = BOUNDARY.matcher(ct);
        if (!m.find()) return null;
        String b = m.group(1) != null ? m.group(1) : m.group(2);
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + b).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int hdrEnd = indexOf(body, blank, start);
            if (hdrEnd < 0) break;
            int end = indexOf(body, next, hdrEnd + 4);
            if (end < 0) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            String fn = headerParam(headers, "filename");
            if ("uploaded_file".equals(headerParam(headers, "name")) && fn != null) {
                fn = fn.substring(Math.max(fn.lastIndexOf('/'), fn.lastIndexOf('\\')) + 1).replace(' ', '_');
                if (!fn.isEmpty()) return new FilePart(fn, Arrays.copyOfRange(body, hdrEnd + 4, end));
            }
            pos = end + 2;
        }
        return null;
    }

    static String headerParam(String headers, String name) {
        Matcher m = Pattern.compile("(?i)[;\\s]" + name + "=(?:\"([^\"]*)\"|([^;\\r\\n]*))").matcher(headers);
        if (!m.find()) return null;
        return m.group(1) != null ? m.group(1) : m.group(2).trim();
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
