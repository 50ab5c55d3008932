package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The stand-in server's data folder, read once at start: editions/{cp}/edition.properties with one
 * folder per publication (publication.properties, the four CDN XML files, pdf/, preview/, image/ for
 * a replica; the nextgen JSON files and images/ for a tablet-optimized one), users.txt and
 * profiles.txt. The server writes the data's dates through {@link #dated}.
 */
final class Catalog {

    static final class Edition {
        int id;
        String name, token, format, date, expires, price, product;
        final List<Publication> publications = new ArrayList<>();

        boolean paid() {
            return Double.parseDouble(price) != 0;
        }

        /** The lowest-positioned Main publication of the given title format. */
        Publication main(String titleFormat) {
            for (Publication p : publications)
                if (p.type.equals("Main") && p.titleFormat.equals(titleFormat) && !p.frontList) return p;
            return null;
        }

        Publication frontList() {
            for (Publication p : publications) if (p.frontList) return p;
            return null;
        }

        /** The cover: first page of the main replica publication. */
        int thumbnail() {
            Publication p = main("Replica");
            return p == null ? 0 : p.thumbnail();
        }
    }

    static final class Publication {
        int id, position;
        Edition edition;
        File dir;
        String name, type, titleFormat;
        boolean optional, frontList;
        /** {pageId, pageNumber}, ordered by page number. */
        final List<int[]> pages = new ArrayList<>();
        final List<Article> articles = new ArrayList<>();
        final List<Integer> images = new ArrayList<>();

        boolean replica() {
            return !titleFormat.equals("TabletOptimized");
        }

        int thumbnail() {
            return replica() ? (pages.isEmpty() ? 0 : pages.get(0)[0]) : edition.thumbnail();
        }
    }

    static final class Article {
        int contentId, pageId, textId, imageId;
        String category, title, intro;
        Publication publication;
    }

    static final class FileRef {
        final File file;
        final Publication publication;

        FileRef(File file, Publication publication) {
            this.file = file;
            this.publication = publication;
        }
    }

    static final class Account {
        String email, password, firstName, lastName, titles;
        int subscriptionId;

        boolean covers(String token) {
            return subscriptionId != 0 && (titles.equals("*") || Arrays.asList(titles.split(",")).contains(token));
        }
    }

    final File dir;
    /** Newest first. */
    final List<Edition> editions = new ArrayList<>();
    /** "pdf/{pageId}", "preview/{pageId}", "image/{itemId}", "xml/{name}". */
    final Map<String, FileRef> files = new HashMap<>();
    final List<Account> accounts = new ArrayList<>();
    final List<String[]> profiles = new ArrayList<>();

    Catalog(File dir) throws Exception {
        this.dir = dir;
        File[] editionDirs = new File(dir, "editions").listFiles(File::isDirectory);
        if (editionDirs == null) throw new IOException("no editions folder in " + dir);
        for (File ed : editionDirs) editions.add(edition(ed));
        editions.sort(Comparator.comparing((Edition e) -> e.date).reversed());
        int subscription = 3001;
        for (String[] c : lines("users.txt")) {
            Account a = new Account();
            a.email = c[0];
            a.password = c[1];
            a.firstName = c[2];
            a.lastName = c[3];
            a.titles = c[4];
            a.subscriptionId = c[4].equals("-") ? 0 : subscription++;
            accounts.add(a);
        }
        profiles.addAll(lines("profiles.txt"));
    }

    private Edition edition(File ed) throws Exception {
        Properties p = properties(new File(ed, "edition.properties"));
        Edition e = new Edition();
        e.id = Integer.parseInt(ed.getName());
        e.name = p.getProperty("name");
        e.token = p.getProperty("token");
        e.format = p.getProperty("format");
        e.date = p.getProperty("date");
        e.expires = p.getProperty("expires");
        e.price = p.getProperty("price", "0");
        e.product = p.getProperty("product");
        File[] pubDirs = ed.listFiles(File::isDirectory);
        Arrays.sort(pubDirs);
        for (File pd : pubDirs) e.publications.add(publication(e, pd));
        e.publications.sort(Comparator.comparingInt(x -> x.position));
        return e;
    }

    private Publication publication(Edition e, File pd) throws Exception {
        Properties p = properties(new File(pd, "publication.properties"));
        Publication pub = new Publication();
        pub.id = Integer.parseInt(pd.getName());
        pub.edition = e;
        pub.dir = pd;
        pub.name = p.getProperty("name");
        pub.type = p.getProperty("type");
        pub.titleFormat = p.getProperty("titleFormat");
        pub.position = Integer.parseInt(p.getProperty("position", "1"));
        pub.optional = Boolean.parseBoolean(p.getProperty("optional"));
        pub.frontList = Boolean.parseBoolean(p.getProperty("frontList"));
        for (File f : pd.listFiles()) {
            String n = f.getName(), base = n.contains(".") ? n.substring(0, n.lastIndexOf('.')) : n;
            if (f.isDirectory()) {
                String kind = n.equals("images") ? "image" : n;
                for (File g : f.listFiles()) {
                    String id = g.getName().replaceFirst("\\.[^.]*$", "");
                    files.put(kind + "/" + id, new FileRef(g, pub));
                    if (kind.equals("image")) pub.images.add(Integer.valueOf(id));
                }
            } else if (n.endsWith(".xml")) {
                files.put(n.substring(n.lastIndexOf('.') + 1) + "/" + base, new FileRef(f, pub));
            }
        }
        if (pub.replica()) {
            for (Element pg : elements(xml(pd, "GetPublicationPages-" + pub.id), "page"))
                pub.pages.add(new int[] {num(pg, "PublicationPageID"), num(pg, "PageNumber")});
            Map<Integer, Integer> pageOfContent = new HashMap<>();
            for (Element c : elements(xml(pd, "GetPublicationPageContent-" + pub.id), "publicationpage"))
                pageOfContent.put(num(c, "ContentID"), num(c, "PublicationPageID"));
            for (Element c : elements(xml(pd, "GetPublicationContentItems-" + pub.id), "content")) {
                Article a = new Article();
                a.publication = pub;
                a.contentId = num(c, "ContentID");
                a.category = text(c, "Category");
                a.pageId = pageOfContent.getOrDefault(a.contentId, 0);
                for (Element item : elements(c, "ContentItem")) {
                    if (item.getAttribute("ContentType").startsWith("text")) {
                        a.textId = num(item, "ContentItemID");
                        a.title = text(item, "Title");
                        a.intro = text(item, "Introduction");
                    } else {
                        a.imageId = num(item, "ContentItemID");
                    }
                }
                pub.articles.add(a);
            }
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> json = (Map<String, Object>) Json.parse(
                    new String(Files.readAllBytes(new File(pd, "publication-" + pub.id + ".json").toPath()), StandardCharsets.UTF_8));
            for (Object o : (List<?>) json.get("PublicationPages")) {
                Map<?, ?> pg = (Map<?, ?>) o;
                int pageId = ((Number) pg.get("PublicationPageId")).intValue();
                pub.pages.add(new int[] {pageId, ((Number) pg.get("PageNumber")).intValue()});
                // the page's articles: each content of its blocks, with its section and first image
                File pageFile = new File(pd, "publicationpage-" + pageId + ".json");
                if (!pageFile.exists()) continue;
                Map<?, ?> page = (Map<?, ?>) Json.parse(new String(Files.readAllBytes(pageFile.toPath()), StandardCharsets.UTF_8));
                for (Object b : (List<?>) ((Map<?, ?>) page.get("PageTemplate")).get("Blocks"))
                    for (Object c : (List<?>) ((Map<?, ?>) b).get("Contents")) {
                        Map<?, ?> content = (Map<?, ?>) c;
                        Article a = new Article();
                        a.publication = pub;
                        a.pageId = pageId;
                        a.contentId = ((Number) content.get("ContentId")).intValue();
                        a.category = String.valueOf(content.get("Section"));
                        a.title = String.valueOf(content.get("Title"));
                        a.intro = String.valueOf(content.get("Introduction"));
                        List<?> images = content.get("Media") == null ? null : (List<?>) ((Map<?, ?>) content.get("Media")).get("Images");
                        if (images != null && !images.isEmpty()) a.imageId = ((Number) ((Map<?, ?>) images.get(0)).get("Id")).intValue();
                        pub.articles.add(a);
                    }
            }
        }
        pub.pages.sort(Comparator.comparingInt(x -> x[1]));
        return pub;
    }

    private static final Pattern DATE = Pattern.compile("\\d{4}-[01]\\d-[0-3]\\d|(Mon|Tues|Wednes|Thurs|Fri|Satur|Sun)day \\d{1,2} [A-Z][a-z]+ \\d{4}");
    private static final DateTimeFormatter WRITTEN = DateTimeFormatter.ofPattern("EEEE d MMMM uuuu", Locale.US);

    /**
     * The text with each date in it (2025-03-02, or written: Sunday 2 March 2025) moved by the same
     * whole number of days, so that the newest edition falls on today (the server's local date) and
     * the others keep their distance to it, as a publisher serves current editions.
     */
    String dated(String text) {
        long days = ChronoUnit.DAYS.between(LocalDate.parse(editions.get(0).date.substring(0, 10)), LocalDate.now());
        Matcher m = DATE.matcher(text);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            boolean iso = m.group(1) == null;
            LocalDate d = (iso ? LocalDate.parse(m.group()) : LocalDate.parse(m.group(), WRITTEN)).plusDays(days);
            m.appendReplacement(b, iso ? d.toString() : WRITTEN.format(d));
        }
        return m.appendTail(b).toString();
    }

    Edition edition(int id) {
        for (Edition e : editions) if (e.id == id) return e;
        return null;
    }

    Publication publication(int id) {
        for (Edition e : editions) for (Publication p : e.publications) if (p.id == id) return p;
        return null;
    }

    List<Edition> editions(String token) {
        List<Edition> l = new ArrayList<>();
        for (Edition e : editions) if (e.token.equalsIgnoreCase(token)) l.add(e);
        return l;
    }

    Account account(String email) {
        for (Account a : accounts) if (a.email.equalsIgnoreCase(email)) return a;
        return null;
    }

    Account subscription(int id) {
        for (Account a : accounts) if (id != 0 && a.subscriptionId == id) return a;
        return null;
    }

    /** profiles.txt lines whose first column is name (ignoring case). */
    List<String[]> profiles(String name) {
        List<String[]> l = new ArrayList<>();
        for (String[] c : profiles) if (c[0].equalsIgnoreCase(name)) l.add(c);
        return l;
    }

    private List<String[]> lines(String name) throws IOException {
        List<String[]> l = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8))
            if (!line.isBlank() && !line.startsWith("#")) l.add(line.split("\\|", -1));
        return l;
    }

    private static Properties properties(File f) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return p;
    }

    private static Element xml(File pd, String name) throws Exception {
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(pd, name + ".xml"));
        return d.getDocumentElement();
    }

    private static List<Element> elements(Element parent, String tag) {
        List<Element> l = new ArrayList<>();
        NodeList nl = parent.getElementsByTagName(tag);
        for (int k = 0; k < nl.getLength(); k++) l.add((Element) nl.item(k));
        return l;
    }

    /** Text of the first direct child element with this tag, or "". */
    static String text(Element e, String tag) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) return n.getTextContent();
        return "";
    }

    private static int num(Element e, String tag) {
        return Integer.parseInt(text(e, tag).trim());
    }
}
