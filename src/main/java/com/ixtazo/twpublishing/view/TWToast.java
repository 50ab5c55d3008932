package com.ixtazo.twpublishing.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtazo.twpublishing.R;

/**
 * Same to Toast with the following differences:
 * <ul>
 * <li>If the textMessage matches the name of a string resource, the value of that resource is shown instead
 * <ul>
 * <li>e.g. "toast_text" will be translated to "This is your toast"
 *                 <pre>
 *                      toast_text        This is your toast
 *                 </pre>
 * </li>
 * </ul>
 * </li>
 * <li>An empty or null text message is not shown</li>
 * </ul>
 */

public class TWToast extends Toast {

    private static final String TAG = "TWToast";
    /**
     * Starts empty so show does nothing until a constructor sets a message.
     */
    String currentTextMessage = "";

    public TWToast(Context pContext, int resId) {
        super(pContext);

        LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.toast_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        // getString throws for a resource id that does not exist.
        currentTextMessage = pContext.getString(resId);
        textView.setText(currentTextMessage);

        setView(view);
        init();
    }

    public TWToast(Context pContext, String textMessage) {
        super(pContext);

        LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.toast_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        // A message equal to a string resource name is replaced by that resource; getIdentifier
        // returns 0 when no such name exists, and the text is shown as given.
        int textId = textMessage == null ? 0 : pContext.getResources().getIdentifier(textMessage, "string", pContext.getPackageName());
        if(textId != 0){
            currentTextMessage = pContext.getResources().getString(textId);
        }else{
            currentTextMessage = textMessage;
        }
        textView.setText(currentTextMessage);

        setView(view);
        init();
    }

    private void init(){
        // Shown at the top, 100px down, for the long duration.
        setGravity(Gravity.TOP, 0, 100);
        setDuration(LENGTH_LONG);
    }

    @Override
    public void show() {
        // we don't show toast if the text message is null or empty
        if(currentTextMessage == null || currentTextMessage.equalsIgnoreCase("")){
            Log.w(TAG, "Toast textMessage is empty or null, we do not show it!");
            cancel();
        }else {
            super.show();
        }
    }
}
