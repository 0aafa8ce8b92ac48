package videodownloader.photodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.hibodevlop.easyinstadownloader.R;

import photoservice.PhotoServiceStandIn;

import videodownloader.photodownloader.helper.AppUtils;
import videodownloader.photodownloader.model.MediaPost;

/**
 * The photo service stand-in serving a folder that the test fills, and the user's side: the main
 * screen, a link on the clipboard and the paste button.
 */
public class ServedPosts extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();
    private PhotoServiceStandIn service;
    private HttpServer other;

    @Override
    protected void before() throws Throwable {
        folder.create();
        service = new PhotoServiceStandIn(0, folder.getRoot());
        service.start();
    }

    @Override
    protected void after() {
        service.stop();
        if (other != null) other.stop(0);
        folder.delete();
    }

    public String base() {
        return "http://127.0.0.1:" + service.getPort() + "/instagram.com/";
    }

    /** A post folder (path such as "p/CODE"): small real JPEGs, any bytes for an mp4. */
    public String post(String path, String caption, String... files) throws Exception {
        File dir = new File(folder.getRoot(), "instagram.com/" + path);
        dir.mkdirs();
        for (String name : files) {
            File file = new File(dir, name);
            if (name.endsWith(".jpg")) {
                ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
            } else {
                Files.write(file.toPath(), new byte[2048]);
            }
        }
        if (caption != null) Files.write(new File(dir, "caption.txt").toPath(), caption.getBytes(StandardCharsets.UTF_8));
        return base() + path + "/";
    }

    /**
     * A profile or story page built at run time from the app's own patterns: one text that its
     * picture pattern finds with the picture's link, one that its caption pattern finds with the
     * name. A null picture leaves the picture out.
     */
    public String page(String path, String picturePattern, String picture, String name) throws Exception {
        String text = pageText(picturePattern, picture, name);
        File dir = new File(folder.getRoot(), "instagram.com/" + path);
        dir.mkdirs();
        Files.write(new File(dir, "index.html").toPath(), text.getBytes(StandardCharsets.UTF_8));
        return base() + path + "/";
    }

    /** The text of such a page. */
    public static String pageText(String picturePattern, String picture, String name) {
        String text = sample(AppStrings.stringThree, name) + "\n" + (picture == null ? "" : sample(picturePattern, picture));
        if (picture != null) assertFound(picturePattern, text, picture);
        assertFound(AppStrings.stringThree, text, name);
        return text;
    }

    /**
     * A post link on a second local server that answers each request with the next of these texts
     * (the last one again after that): the post's JSON query first, then its page.
     */
    public String answering(String... texts) throws Exception {
        AtomicInteger next = new AtomicInteger();
        other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            byte[] body = texts[Math.min(next.getAndIncrement(), texts.length - 1)].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        return "http://127.0.0.1:" + other.getAddress().getPort() + "/instagram.com/p/OTHER/";
    }

    /** A picture served at instagram.com/pics/NAME. */
    public String picture(String name) throws Exception {
        post("pics", null, name);
        return base() + "pics/" + name;
    }

    public static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void paste(MainActivity main, String link) {
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", link));
        main.findViewById(R.id.btnPaste).performClick();
    }

    /**
     * Pastes the link and waits until the post heads the saved list and each of its items has its
     * .jpg (a video's thumbnail may land after the video is saved); returns that entry.
     */
    public static MediaPost download(MainActivity main, String link) throws Exception {
        int before = saved().size();
        paste(main, link);
        AppTestBase.idleUntil(() -> saved().size() > before);
        MediaPost post = saved().get(0);
        for (int item = 0; item < post.getComments().size(); item++) {
            File jpg = file(post, item, ".jpg");
            AppTestBase.idleUntil(jpg::exists);
        }
        return post;
    }

    /** The app's saved list, newest first. */
    public static List<MediaPost> saved() {
        return VDApp.getInstance().getDownloadStore().getSavedMedias();
    }

    /** A saved post's file in the app folder. */
    public static File file(MediaPost post, int item, String extension) {
        return new File(AppUtils.getAppFolderPath(VDApp.getInstance()) + post.getComments().get(item) + extension);
    }

    private static void assertFound(String pattern, String text, String value) {
        Matcher matcher = Pattern.compile(pattern).matcher(text);
        assertTrue(matcher.find());
        assertEquals(value, matcher.group(1));
    }

    // ---------- a text that a simple pattern matches, with its first group holding the value ----------

    private static String sample(String pattern, String value) {
        return new Sampler(pattern, value).sequence();
    }

    private static final class Sampler {
        private final String p;
        private final String value;
        private int i;
        private int groups;

        Sampler(String pattern, String value) {
            this.p = pattern;
            this.value = value;
        }

        /** Elements up to ')' or the end; of alternatives only the first is used. */
        String sequence() {
            StringBuilder out = new StringBuilder();
            while (i < p.length() && p.charAt(i) != ')') {
                if (p.charAt(i) == '|') {
                    skipAlternatives();
                    break;
                }
                boolean capture = p.charAt(i) == '(' && p.charAt(i + 1) != '?' && ++groups == 1;
                String one = element();
                int min = quantifier();
                if (capture) {
                    out.append(value);
                } else {
                    for (int n = 0; n < min; n++) out.append(one);
                }
            }
            return out.toString();
        }

        private void skipAlternatives() {
            int depth = 0;
            for (; i < p.length(); i++) {
                char c = p.charAt(i);
                if (c == '\\') i++;
                else if (c == '[') i = classEnd();
                else if (c == '(') depth++;
                else if (c == ')' && depth-- == 0) return;
            }
        }

        private String element() {
            char c = p.charAt(i++);
            switch (c) {
                case '(':
                    if (p.charAt(i) == '?') i += 2; // (?: ...)
                    String inner = sequence();
                    i++; // ')'
                    return inner;
                case '[':
                    return charClass();
                case '\\':
                    return escape();
                case '.':
                    return "a";
                case '^':
                case '$':
                    return "";
                default:
                    return String.valueOf(c);
            }
        }

        private String escape() {
            char c = p.charAt(i++);
            switch (c) {
                case 'd': return "0";
                case 'w': case 'S': case 'D': return "a";
                case 's': case 'W': return " ";
                case 'b': case 'B': return "";
                case 'n': return "\n";
                case 't': return "\t";
                default: return String.valueOf(c);
            }
        }

        private int classEnd() {
            int j = i + 1;
            if (j < p.length() && p.charAt(j) == '^') j++;
            if (j < p.length() && p.charAt(j) == ']') j++;
            for (; p.charAt(j) != ']'; j++) if (p.charAt(j) == '\\') j++;
            return j;
        }

        /** A character that the class (from just after '[') takes. */
        private String charClass() {
            int end = classEnd() ;
            String body = p.substring(i, end);
            i = end + 1;
            boolean negated = body.startsWith("^");
            if (!negated) {
                String first = body.startsWith("\\") ? new Sampler(body.substring(0, 2), "").sequence() : body.substring(0, 1);
                return first;
            }
            for (String candidate : new String[]{"a", "0", " ", "x", "_"}) {
                if (Pattern.matches("[" + body + "]", candidate)) return candidate;
            }
            throw new AssertionError("no sample for a character class");
        }

        /** The least count the quantifier after an element allows (1 without one). */
        private int quantifier() {
            if (i >= p.length()) return 1;
            char c = p.charAt(i);
            int min;
            if (c == '*' || c == '?') {
                min = 0;
                i++;
            } else if (c == '+') {
                min = 1;
                i++;
            } else if (c == '{') {
                int end = p.indexOf('}', i);
                min = Integer.parseInt(p.substring(i + 1, end).split(",")[0]);
                i = end + 1;
            } else {
                return 1;
            }
            if (i < p.length() && (p.charAt(i) == '?' || p.charAt(i) == '+')) i++;
            return min;
        }
    }
}
