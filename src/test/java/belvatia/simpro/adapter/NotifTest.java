/*
 * Runs BackgroundService's onHandleIntent on its own thread and checks two polling rounds. For
 * each round it checks the notification posted under id 115, the badge flags stored in the
 * beritabaru rows and the tgl value kept in the NotifLast rows. Menu is rebuilt after each round
 * to show that its new-item icons follow those flags, and Pengumuman is started to show that it
 * clears its flag. The finally block sets the service's private stato field to false through
 * reflection, interrupts the thread and joins it for up to ten seconds.
 */
package belvatia.simpro.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import belvatia.simpro.AppTestBase;
import belvatia.simpro.Menu;
import belvatia.simpro.Pengumuman;
import belvatia.simpro.R;
import belvatia.simpro.api.RestApiPengumuman;
import belvatia.simpro.api.RetroServer;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * BackgroundService's polling rounds against the stand-in server, and the badges they raise and
 * opening a section clears.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifTest extends AppTestBase {

    /**
     * Has no empty check and throws on an empty list, which is why the first wait tests isEmpty
     * before calling it.
     */
    private static HashMap<String, String> last(java.util.List<HashMap<String, String>> rows) {
        return rows.get(rows.size() - 1);
    }

    @Test
    public void pollingRoundNotifiesRaisesBadgesAndSendsTheStoredTimeNextRound() throws Exception {
        session("1", "Admin Balai", "admin", "n");
        SQLiteHelper db = new SQLiteHelper(app());
        Intent intent = new Intent(app(), BackgroundService.class).putExtra("kunci", "rohmad");
        BackgroundService service = Robolectric.buildService(BackgroundService.class, intent).create().get();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        // onHandleIntent does not return between rounds, so it runs on a separate thread while the
        // test inspects its results.
        Thread poller = new Thread(() -> service.onHandleIntent(intent));
        poller.start();
        try {
            // The first round counts as done once the last NotifLast row holds a tgl other than
            // "0000-00-00".
            waitUntil("the first round", () -> !db.get_NotifLast().isEmpty()
                    && !"0000-00-00".equals(last(db.get_NotifLast()).get("tgl")));
            // The notification text names the user and the deadline update, and the same round set
            // the revisi anggaran and upload flags that Menu shows as icons.
            Notification first = notifications.getNotification(115);
            assertEquals("Laporan", first.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Hendra Gunawan : Update Batas Akhir Laporan", first.extras.getString(Notification.EXTRA_TEXT));
            assertEquals("1", last(db.get_beritabaru()).get("revisianggaran"));
            assertEquals("1", last(db.get_beritabaru()).get("upload"));
            Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
            assertEquals(View.VISIBLE, menu.findViewById(R.id.inewanggaran).getVisibility());
            assertEquals(View.VISIBLE, menu.findViewById(R.id.inewupload).getVisibility());
            // Kept so the second round can be recognised by the stored tgl changing.
            String terakhir = last(db.get_NotifLast()).get("tgl");

            // The new announcement is posted more than a second after the first round stored its
            // tgl.
            Thread.sleep(1100);
            String isi = "Pengumuman baru " + System.nanoTime();
            RetroServer.getClient().create(RestApiPengumuman.class).addPengumuman("1", isi).execute();
            // The poller is interrupted after the post, and the stored tgl changing marks the
            // second round.
            poller.interrupt();
            waitUntil("the second round", () -> !terakhir.equals(last(db.get_NotifLast()).get("tgl")));
            // The second round reuses id 115, so the same id now returns a different notification.
            Notification second = notifications.getNotification(115);
            assertEquals("Pengumuman", second.extras.getString(Notification.EXTRA_TITLE));
            // Only the text before the first " \n" is compared; anything after it is not checked.
            assertEquals("Admin Balai : " + isi, second.extras.getString(Notification.EXTRA_TEXT).split(" \n")[0]);
            assertNotEquals(first, second);
            assertEquals("1", last(db.get_beritabaru()).get("pengumuman"));
            menu = Robolectric.buildActivity(Menu.class).setup().get();
            assertEquals(View.VISIBLE, menu.findViewById(R.id.inewpengumuman).getVisibility());

            // Starting Pengumuman clears its flag, so a newly built Menu hides the announcement
            // icon.
            Robolectric.buildActivity(Pengumuman.class).setup();
            menu = Robolectric.buildActivity(Menu.class).setup().get();
            assertEquals(View.GONE, menu.findViewById(R.id.inewpengumuman).getVisibility());
        } finally {
            Field stato = BackgroundService.class.getDeclaredField("stato");
            stato.setAccessible(true);
            stato.setBoolean(service, false);
            poller.interrupt();
            poller.join(10000);
        }
    }
}
