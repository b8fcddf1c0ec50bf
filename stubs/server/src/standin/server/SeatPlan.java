// Stands in for the meeting organisers' seat plans: the image Data/rows/MEETINGSET/meetinglist/<id>.jpg
// that HuiWuMineActivity shows under a member's branch, room and seat. It is drawn from the meeting's
// MEETINGSET/branchlist_<id> rows (one box a member, labelled with room and seat) the first time a
// client fetches it.
package standin.server;

import com.fentara.netsocket.data.Row;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class SeatPlan {
    private static final Pattern IMAGE = Pattern.compile("^[/\\\\]*Data[/\\\\]rows[/\\\\]MEETINGSET[/\\\\]meetinglist[/\\\\]+([\\w-]+)\\.jpg$");

    /** When path is a meeting's seat plan that is not there yet, draws it from the meeting's seats. */
    static synchronized void ensure(Store store, FileStore files, String path) throws IOException {
        Matcher m = IMAGE.matcher(path);
        if (!m.matches())
            return;
        File img = files.resolve(path);
        List<Row> seats = store.table("MEETINGSET", "branchlist_" + m.group(1)).rows;
        if (img.exists() || seats.isEmpty())
            return;
        BufferedImage plan = new BufferedImage(120 * seats.size(), 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = plan.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, plan.getWidth(), plan.getHeight());
        g.setColor(Color.BLACK);
        for (int i = 0; i < seats.size(); i++) {
            g.drawRect(120 * i + 10, 10, 100, 60);
            g.drawString(seats.get(i).getValue("room") + " " + seats.get(i).getValue("seat"), 120 * i + 16, 45);
        }
        g.dispose();
        img.getParentFile().mkdirs();
        ImageIO.write(plan, "jpg", img);
    }
}
