/*
 * Main control screen whose button states mirror what the kettle reports. Six of its seven image
 * buttons send brew, keep-warm and on/off commands through the shared KettleController; the
 * seventh opens settings. onCreate binds the buttons, starts the connection and shows a loading
 * dialog. onResult posts a StatusRunnable to the UI thread, which hides the dialog and calls
 * processStatus; that parses each response line into a Command. A STATUS line redraws every button
 * from the raw data and may send a pending boil request, and other commands select buttons or
 * raise a notification.
 */
package com.valnetec.ikettle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.valnetec.ikettle.protocol.Callback;
import com.valnetec.ikettle.protocol.Command;
import com.valnetec.ikettle.protocol.CommandParser;
import com.valnetec.ikettle.protocol.KettleController;
import com.valnetec.ikettle.protocol.Response;
import com.valnetec.ikettle.settings.SettingsActivity;

import java.util.ArrayList;

public class ControlPanelActivity extends Activity implements View.OnClickListener, Callback {

    private ImageButton settingsButton;
    private ImageButton keepWarmButton;
    private ImageButton milkButton;
    private ImageButton greenTeaButton;
    private ImageButton coffeeButton;
    private ImageButton blackTeaButton;
    private ImageButton onOffButton;

    AlertDialog progressDialog;

    /**
     * Clears the four temperature buttons and then selects the given one, so only one temperature
     * shows at a time. Null leaves all four cleared. Keep warm and on/off keep their state.
     */
    private void selectOnly(ImageButton only) {
        blackTeaButton.setSelected(false);
        coffeeButton.setSelected(false);
        greenTeaButton.setSelected(false);
        milkButton.setSelected(false);

        if (only != null) {
            only.setSelected(true);
        }
    }

    private void setButtonChecked(boolean isChecked, ImageButton button) {
        if (isChecked) {
            button.setSelected(true);
        } else {
            button.setSelected(false);
        }
    }

    /**
     * Every bound button gets this activity as its listener, so all clicks go through onClick and
     * are told apart by reference.
     */
    private ImageButton bindButton(int buttonId) {
        ImageButton button = (ImageButton) findViewById(buttonId);
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled
    }

    /**
     * Update button statuses
     */
    void processStatus(Response response) {
        // A response may hold several lines, and each non-null line is handled in order with the
        // same raw data. A later line can therefore override the button state set by an earlier
        // one.
        ArrayList<String> lines = response.getLines();
        if (lines != null) {
            for (String line : lines) {
                if (line != null) {
                    handleStatus(line, response.getRawData());
                }
            }
        }
    }

    /**
     * Applies one status line from the kettle to the buttons, or shows a notification for it.
     */
    private void handleStatus(String status, char[] statusBytes) {
        // A line that parses to null is ignored, and commands not listed in the switch change
        // nothing.
        Command command = CommandParser.parse(status);
        if (command != null) {
            switch (command) {
                case STATUS:
                    // The redraw comes before the boil check, so the panel shows the reported
                    // state before any boil command is sent.
                    updateFromStatus(statusBytes);
                    handleBoilAction();
                    break;
                case BLACK_TEA_100:
                    selectOnly(blackTeaButton);
                    break;
                case COFFEE_95:
                    selectOnly(coffeeButton);
                    break;
                case GREEN_TEA_80:
                    selectOnly(greenTeaButton);
                    break;
                case MILK_65:
                    selectOnly(milkButton);
                    break;
                case KEEP_WARM_ACTIVATED:
                    keepWarmButton.setSelected(true);
                    break;
                case KEEP_WARM_DEACTIVATED:
                    keepWarmButton.setSelected(false);
                    break;
                case ON:
                    onOffButton.setSelected(true);
                    break;
                case OFF:
                    // OFF clears every button, not only on/off.
                    deselectAll();
                    break;
                case TEMP_TOO_LOW:
                    showNotification(R.string.notification_kettle_lowtemp);
                    break;
                case KETTLE_OVERHEAT:
                    showNotification(R.string.notification_kettle_empty);
                    break;
                // All three completion states share one message.
                case COMPLETED_HEATING_CYCLE:
                case COMPLETED_HEATING_KEEP_WARM_ACTIVATED:
                case COMPLETED_HEATING_KEEP_WARM_EXPIRED:
                    showNotification(R.string.notification_kettle_boiled);
                    break;
                case KETTLE_BODY_REMOVED:
                    showNotification(R.string.notification_kettle_removed);
                    break;
            }
        }
    }

    /**
     * Reads the button states from the low bits of byte 15 of the status data.
     */
    private void updateFromStatus(char[] statusBytes) {
        // Clearing first means a failure while reading the bytes leaves no stale selection.
        deselectAll();

        try {
            // Only the low seven bits are kept. For example, a char of 161 becomes 161 & 127 = 33.
            int controlStatus = statusBytes[15];
            controlStatus = controlStatus & 127;

            AppLog.debug("iKettle", String.valueOf(controlStatus));

            // Padded with zeros to seven digits, so a value below 32 still has six.
            String binaryControlStatus = String.format("%7s", Integer.toBinaryString(controlStatus)).replace(' ', '0');

            // The bits map, from bit 5 down to bit 0, to black tea, coffee, green tea, milk, keep
            // warm and on/off; bit 6 is not read. For example, 33 gives "0100001", which selects
            // black tea and on. A status array shorter than 16 entries has no byte 15; that
            // throws, and the catch leaves everything cleared.
            setButtonChecked(binaryControlStatus.charAt(binaryControlStatus.length() - 6) == '1', this.blackTeaButton);
            setButtonChecked(binaryControlStatus.charAt(binaryControlStatus.length() - 5) == '1', this.coffeeButton);
            setButtonChecked(binaryControlStatus.charAt(binaryControlStatus.length() - 4) == '1', this.greenTeaButton);
            setButtonChecked(binaryControlStatus.charAt(binaryControlStatus.length() - 3) == '1', this.milkButton);
            setButtonChecked(binaryControlStatus.charAt(binaryControlStatus.length() - 2) == '1', this.keepWarmButton);
            setButtonChecked(binaryControlStatus.charAt(binaryControlStatus.length() - 1) == '1', this.onOffButton);
        } catch (Exception e) {

        }
    }

    /**
     * Unlike selectOnly, this also clears keep warm and on/off.
     */
    private void deselectAll() {
        onOffButton.setSelected(false);
        blackTeaButton.setSelected(false);
        coffeeButton.setSelected(false);
        greenTeaButton.setSelected(false);
        milkButton.setSelected(false);
        keepWarmButton.setSelected(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_panel);

        int backgroundColor = getResources().getColor(R.color.control_panel_background);
        getWindow().getDecorView().setBackgroundColor(backgroundColor);

        // Every button is bound before the connection starts, because handleStatus dereferences
        // all of these fields.
        settingsButton = bindButton(R.id.buttonSettings);
        keepWarmButton = bindButton(R.id.buttonKeepWarm);
        // The layout ids name temperatures: 65 for milk, 80 for green tea, 95 for coffee and 100
        // for black tea, matching the command names.
        milkButton = bindButton(R.id.button65);
        greenTeaButton = bindButton(R.id.button80);
        coffeeButton = bindButton(R.id.button95);
        blackTeaButton = bindButton(R.id.button100);
        onOffButton = bindButton(R.id.buttonOnOff);

        // The activity fills both arguments, so it serves as the Callback for the connection.
        KettleController.getInstance().startConnect(this, this);

        // The dialog stays up until the first response reaches StatusRunnable, which hides it
        // whether or not that response has an error.
        progressDialog = new AlertDialog.Builder(this)
          .setTitle("iKettle")
          .setMessage("Loading iKettle's Status")
          .show();
    }

    /**
     * Disconnects from the kettle
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is a shared singleton, so its connection is closed here rather than left
        // to the activity's teardown.
        KettleController.getInstance().disconnect();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Each command button makes one controller call with this activity as callback. The
        // selection only changes once the kettle reports back, not on the click itself.
        if (v == settingsButton) {

            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);

        } else if (v == keepWarmButton) {

            // When keep warm is already selected, keepWarm is sent at once. Otherwise a dialog
            // first asks for a duration.
            if (keepWarmButton.isSelected()) {
                KettleController.getInstance().keepWarm(this);
            } else {
                showKeepWarmDialog();
            }

        } else if (v == milkButton) {

            // Brew buttons send their command whatever the current selection is.
            KettleController.getInstance().brewMilk(this);
        } else if (v == greenTeaButton) {

            KettleController.getInstance().brewGreenTea(this);
        } else if (v == coffeeButton) {

            KettleController.getInstance().brewCoffee(this);
        } else if (v == blackTeaButton) {

            KettleController.getInstance().brewBlackTea(this);
        } else if (v == onOffButton) {

            // The toggle direction comes from the selected state, which reflects the last status
            // received.
            if (onOffButton.isSelected()) {
                KettleController.getInstance().turnOff(this);
            } else {
                KettleController.getInstance().turnOn(this);
            }
        }
    }

    private void showKeepWarmDialog() {

        // The index of the chosen list item is what KeepWarmListener maps to 5, 10 or 20 minutes,
        // so this array's order matters.
        new AlertDialog.Builder(this)
          .setTitle("Keep Warm")
          .setItems(R.array.control_panel_keep_warm_entries, new KeepWarmListener(this, this)).show();
    }

    /**
     * Hands the response over to the UI thread
     *
     * @param response the response of the command
     */
    @Override
    public void onResult(Response response) {
        // Nothing is checked here; the error test and the dialog handling happen in
        // StatusRunnable.
        runOnUiThread(new StatusRunnable(this, response));
    }

    private void showNotification(int messageId) {
        String title = getString(R.string.app_name);
        String message = getString(messageId);
        // The ticker joins the app name and the message with a single space.
        final String ticker = title + " " + message;

        Notification.Builder nBuilder = new Notification.Builder(this);
        nBuilder.setSmallIcon(R.drawable.ic_launcher);
        nBuilder.setContentTitle(title);
        nBuilder.setContentText(message);
        nBuilder.setAutoCancel(true);
        nBuilder.setOngoing(false);
        nBuilder.setOnlyAlertOnce(true);
        nBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        nBuilder.setTicker(ticker);

        Intent nIntent = new Intent(this, ControlPanelActivity.class);
        // Tapping the notification returns to this panel, and CLEAR_TOP removes any activities
        // above an existing instance.
        nIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification reuses one PendingIntent
        // and updates its extras.
        nBuilder.setContentIntent(PendingIntent.getActivity(this, 0, nIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Because id 3 is fixed, each new notification replaces the previous one, so only the
        // latest kettle event is shown.
        nManager.notify(3, nBuilder.build());
    }

    /**
     * Sends the boil command if the activity was started with the boil action
     */
    private void handleBoilAction() {
        // Called for every STATUS line. The extras come from the starting intent, which
        // KettleEstablishingActivity fills with the "action" it received. getExtras gives a copy,
        // so "action" is cleared on the intent itself: a panel re-created from it boils no more.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String action = extras.getString("action");
            if (action != null) {
                if (action.equals("boil-kettle")) {
                    getIntent().removeExtra("action");

                    // send boil command
                    KettleController.getInstance().turnOn(this);
                }
            }
        }
    }
}
