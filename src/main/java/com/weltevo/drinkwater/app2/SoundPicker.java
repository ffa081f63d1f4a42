/*
 * Builds the notification sound choices, sends them to the web view, plays previews and saves the
 * pick into the activity's settings. loadSoundList fills two parallel lists: index 0 is the
 * bundled default sound with a null URI, and the device's notification ringtones follow. It then
 * sends the names to the page along with the stored index. previewSound and saveSelectedSound read
 * those lists through the shared selectedIndex, so loadSoundList must run first.
 */
package com.weltevo.drinkwater.app2;

import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.weltevo.drinkwater.MainActivity;
import com.weltevo.drinkwater.R;
import com.weltevo.drinkwater.prefs.TextUtil;

import java.util.ArrayList;

public class SoundPicker {

    private final MainActivity activity;
    private final String defaultSoundName;
    private int selectedIndex;
    private ArrayList<Uri> soundUris;
    private ArrayList<String> soundNames;
    private Ringtone currentRingtone = null;


    public SoundPicker(MainActivity mainActivity){
        this.activity = mainActivity;
        defaultSoundName = activity.getString(R.string.default_sound);

        // A stored id of 0 means the bundled default, so its title is refreshed to the localized
        // default name.
        if(activity.settings != null && activity.settings.soundId == 0){
            activity.settings.soundTitle = defaultSoundName;
        }
    }


    private void pushSoundToWeb(){
        try {
            // Quotes are escaped because the title sits inside a single-quoted JavaScript string.
            activity.webView.loadUrl("javascript:js_sound('"+ TextUtil.escapeQuotes(activity.settings.soundTitle) +"')");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void playSelectedRingtone(){
        try {
            if(currentRingtone != null && currentRingtone.isPlaying()){
                currentRingtone.stop();
            }

            // Index 0 holds a null URI, which is why previewSound sends id 0 to
            // playDefaultRingtone instead.
            currentRingtone = RingtoneManager.getRingtone(activity, soundUris.get(selectedIndex));
            currentRingtone.play();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void playDefaultRingtone(){
        try {
            if(currentRingtone != null && currentRingtone.isPlaying()){
                currentRingtone.stop();
            }
            currentRingtone = RingtoneManager.getRingtone(activity, Uri.parse("android.resource://" + activity.getPackageName() + "/"+R.raw.notification));
            currentRingtone.play();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void loadSoundList(){
        RingtoneManager ringtoneManager = new RingtoneManager(activity);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);

        soundNames = new ArrayList<>();
        soundUris = new ArrayList<>();


        // The default occupies slot 0 with a null URI, so names and URIs stay aligned index by
        // index.
        soundNames.add(defaultSoundName);
        soundUris.add(null);

        Cursor cursor = null;

        try{
            cursor = ringtoneManager.getCursor();
        }catch(Exception e){
            e.printStackTrace();
        }

        if(cursor!=null) {
            try {
                while (cursor.moveToNext()) {

                    // "#11#" is the list separator used below; left in a title, it would split
                    // that title into two entries on the page.
                    String ringtoneTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX).replace("#11#", "");

                    Uri subUri = ringtoneManager.getRingtoneUri(cursor.getPosition());

                    // A repeated title keeps its first URI and skips the rest, so both lists grow
                    // together.
                    if (!soundNames.contains(ringtoneTitle)) {
                        soundNames.add(ringtoneTitle);
                        soundUris.add(subUri);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Quotes are dropped so the list stays inside the single-quoted JS literal; ["Default",
        // "Chime"] becomes "Default#11#Chime".
        String dList = TextUtils.join("#11#", soundNames).replace("'", "").replace("\"", "");
        // Starting from the saved id means saving without previewing keeps the current sound.
        selectedIndex = activity.settings.soundId;
        activity.webView.loadUrl("javascript:js_sound_list("+activity.settings.soundId+",'"+dList+"')");

    }

    public void previewSound(int id){
        selectedIndex = id;

        if(id == 0){
            playDefaultRingtone();
        }else{
            playSelectedRingtone();
        }
    }



    public void saveSelectedSound(){
        activity.settings.soundTitle = soundNames.get(selectedIndex);
        activity.actions.soundSelectionOpen = false;

        // The default's null URI is stored as an empty URL.
        if(soundUris.get(selectedIndex) == null){
            activity.settings.soundUrl = "";
        }else{
            activity.settings.soundUrl = soundUris.get(selectedIndex).toString();
        }

        activity.settings.soundId = selectedIndex;

        pushSoundToWeb();
    }

}
