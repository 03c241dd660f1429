/*
 * Wraps one shared TextToSpeech engine that speaks short messages, normalising the text by message
 * type and suppressing quick repeats. getInstance must run once with a Context before the static
 * speak helpers do anything. Until the engine's asynchronous init callback reports success, ready
 * stays false and all speech is dropped.
 */
package app.speech;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import java.util.Date;
import java.util.Locale;

public final class Speaker {
    private static Speaker instance = null;

    protected TextToSpeech tts;
    protected Context context;
    /**
     * spellAllCaps starts true and is recomputed once the engine initialises, depending on which
     * engine is the default.
     */
    protected boolean ready, spellAllCaps = true;
    protected String lastText;
    protected long lastTime;

    protected Speaker(Context context) {
        this.context = context;
        this.ready = false;
        this.lastText = "";
        this.lastTime = -1;
        try {
            this.tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // This runs later, on the engine's callback, so ready can only become true
                    // after the constructor has returned.
                    ready = status == TextToSpeech.SUCCESS;
                    if(ready) {
                        if( tts != null ) {
                            spellAllCaps = tts.getDefaultEngine().equalsIgnoreCase("com.svox.pico");
                        }
                        tts.setSpeechRate(1.1f);
                    }
                }
            });
        } catch (Exception e) {
            ready = false;
            tts = null;
            e.printStackTrace();
        }
    }

    public static Speaker getInstance(Context context) {
        synchronized (Speaker.class) {
            // Only the first Context is kept; later calls return the same instance and ignore
            // their argument.
            if (instance == null)
                instance = new Speaker(context);
            return instance;
        }
    }

    public static void speakResource(int type, int resId) {
        if (instance != null) {
            if (instance.ready) {
                String text = instance.context.getString(resId);
                if (text != null && !text.isEmpty())
                    instance.speakNow(type, text);
            }
        }
    }

    public static void speak(int type, String text) {
        if (instance != null)
            instance.speakNow(type, text);
    }

    public void speakNow(int type, String text) {
        if (ready && tts != null) {
            // For types 1, 2 and 5 under an Italian default locale, an apostrophe after a vowel
            // becomes the accented vowel; for example "perche'" turns into "perchè".
            if (type == 1 || type == 2 || type == 5) {
                text = text.toLowerCase();
                if (Locale.getDefault().getLanguage().equals((new Locale("it")).getLanguage())) {
                    text = text.replace("a'", "à");
                    text = text.replace("e'", "è");
                    text = text.replace("i'", "ì");
                    text = text.replace("o'", "ò");
                    text = text.replace("u'", "ù");
                }
            }
            // Upper-case text without vowels is spelled out letter by letter
            if(type == 3 && this.spellAllCaps && text.toUpperCase().equals(text)) {
                boolean vocals = text.contains("A") || text.contains("E") || text.contains("I") || text.contains("O") || text.contains("U");
                if(!vocals) {
                    // Text with no letters also passes the upper-case test. "GPS" becomes "G P S "
                    // here and "g p s " after the final lowercasing, so the engine reads each
                    // character separately.
                    char[] chars = text.toCharArray();
                    String spaced = "";
                    for(char c : chars) {
                        spaced = spaced + c + " ";
                    }
                    text = spaced;
                }
            }
            text = text.toLowerCase();
            long now = new Date().getTime();
            // The same text is not repeated within two seconds
            if (!text.equalsIgnoreCase(this.lastText) || Math.abs(now - this.lastTime) > 2000) {
                // Text and time are recorded only when speaking, so a suppressed repeat does not
                // extend the two-second window.
                this.lastText = text;
                this.lastTime = now;
                // API levels below 21 lack the speak overload that takes an utterance ID, so the
                // older one is used there; QUEUE_FLUSH cuts off anything still being spoken.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                else
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "");
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        if (tts != null) {
            this.ready = false;
            // Clearing ready first stops speakNow from using the engine once shutdown starts.
            tts.shutdown();
            tts = null;
        }
        super.finalize();
    }
}
