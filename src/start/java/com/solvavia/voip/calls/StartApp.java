/*
 * Drives the whole app in one Robolectric JUnit run. The operator server and contacts provider are
 * prepared first. The splash screen is built, and the service it requested is then started by
 * hand. After the operator code dialog is filled in and confirmed, the activity the splash started
 * next becomes RootActivity, and each tab is built with the root as its parent. The show helpers
 * lay a view out at 480x800, print its visible text and save it as a PNG. waitFor and idle move
 * the main looper forward between steps.
 */
package com.solvavia.voip.calls;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.revesoft.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.revesoft.itelmobiledialer.service.DialerService;
import com.solvavia.voip.stubs.ContactsProviderStub;
import com.solvavia.voip.stubs.OperatorServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app under Robolectric as the phone would (mvn -B test -Dtest=StartApp).
 * Starts the stand-ins, launches SplashScreen, types the stand-in's operator code into dialog 100,
 * reaches RootActivity, builds its tabs, prints the text of each screen and writes a screenshot of
 * each to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * The path is relative to the working directory, so under Maven the screenshots land in the
     * module's target folder.
     */
    private final File screens = new File("target/screens");

    @Test
    public void start() throws Exception {
        // Started before the splash so it is already available when DialerService is created
        // below.
        OperatorServer.startShared();
        // register installs the contacts provider, and the two entries give the phone book tab
        // rows to list.
        ContactsProviderStub contacts = ContactsProviderStub.register();
        contacts.add("Alice Smith", "8801711000001", "alice@example.com", true);
        contacts.add("Bob Jones", "447700900123", "bob@example.com", false);
        Application app = RuntimeEnvironment.getApplication();

        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        show("splash", splash.get());
        // Robolectric only records the startService call made by the splash; the recorded intent
        // is used here to build DialerService and run its start command.
        Intent service = shadowOf(app).getNextStartedService();
        // Flags 0 and start id 1.
        Robolectric.buildService(DialerService.class, service).create().startCommand(0, 1);

        // The dialog only appears after later main-looper work, so it is polled for instead of
        // being read right after setup.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        show("operator code dialog", dialog);
        // The first EditText found depth-first in the dialog's view tree is taken as the code
        // field.
        EditText code = find(dialog.getWindow().getDecorView(), EditText.class);
        code.setText("1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A one-element array lets the lambda store the intent, since a lambda cannot assign a
        // local variable.
        Intent[] root = new Intent[1];
        // getNextStartedActivity also removes the intent from the queue, so this assignment keeps
        // the only reference to it.
        waitFor(() -> (root[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        RootActivity rootActivity = Robolectric.buildActivity(RootActivity.class, root[0]).setup().get();
        ITelMobileDialerGUI dialer = tab(rootActivity, ITelMobileDialerGUI.class);
        PhoneBookContainerActivity phoneBook = tab(rootActivity, PhoneBookContainerActivity.class);
        MorePageActivity more = tab(rootActivity, MorePageActivity.class);
        // Makes root.getCurrentActivity() return the dialer tab, as if that tab were selected.
        shadowOf(rootActivity).setCurrentActivity(dialer);
        // Waits until broadcasts have filled in the operator and status texts. statusView is
        // null-checked before its length is read.
        waitFor(() -> dialer.statusView != null && dialer.operatorView.length() > 0 && dialer.statusView.length() > 0);
        // Three more seconds of main-looper time let delayed posts run before the screens are
        // captured.
        idle(3000);

        show("dialer", rootActivity, dialer);
        show("phone book", rootActivity, phoneBook);
        show("more", rootActivity, more);
    }

    /** Builds a tab's activity as the root's LocalActivityManager would: not in a window of its own. */
    private static <T extends Activity> T tab(Activity root, Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type);
        // The parent must be set before create, so the tab's onCreate already sees the root
        // through getParent.
        shadowOf(controller.get()).setParent(root);
        // Stops after resume without calling visible(), which leaves the decor view free to be
        // placed inside the root's tab content.
        return controller.create().start().postCreate(null).resume().get();
    }

    /** Shows a tab's content inside the root, below its status line, as the TabHost does. */
    private void show(String name, RootActivity root, Activity tab) throws Exception {
        ViewGroup content = (ViewGroup) root.findViewById(android.R.id.tabcontent);
        // Clearing the container first means only this tab's decor view is inside it when the root
        // is drawn.
        content.removeAllViews();
        content.addView(tab.getWindow().getDecorView());
        show(name, root);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * Polls up to 200 times, sleeping 50 ms and then idling the main looper, for about 10 s in
     * total. It returns quietly on timeout, so a later step fails instead.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first search that returns the first view of the given type, the starting view
     * included, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show(String name, Activity activity) throws Exception {
        show(name, activity.getWindow().getDecorView());
    }

    private void show(String name, Dialog dialog) throws Exception {
        show(name, dialog.getWindow().getDecorView());
    }

    private void show(String name, View root) throws Exception {
        int width = 480, height = 800;
        // Measure and layout run twice at an exact 480x800, so the second pass works from the
        // state the first one left.
        for (int pass = 0; pass < 2; pass++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        StringBuilder text = new StringBuilder();
        collect(root, text);
        // The collected text starts with a newline, so each entry prints on its own indented line
        // under the heading.
        System.out.println("== " + name + " ==" + text);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap starts transparent, so it is filled white first for any area the
        // views leave undrawn.
        bitmap.eraseColor(0xFFFFFFFF);
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        // Spaces become underscores; for example, "phone book" is saved as phone_book.png.
        File file = new File(screens, name.replace(' ', '_') + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    /**
     * A view that is not VISIBLE is skipped together with its whole subtree. Buttons and EditTexts
     * count here too, since they extend TextView.
     */
    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
