/*
 * Fills a grid with one theme card per label, each with a sample image chosen by its label, an
 * apply button and a preview button. The index of the applied theme is stored as property
 * last_selected_theme through PrayerUtil and also kept in lastSelectedTheme, so getView can draw
 * that card's apply button grey and disabled. Applying a theme first re-enables the card that was
 * applied before, through toggaleTheme, and then stores the new index, so the disabled state moves
 * from the old card to the new one. Preview hands the card's label to PreviewThemeActivity.
 */
package com.nortatec.app.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortatec.app.Activities.PreviewThemeActivity;
import com.nortatec.app.Libraries.PrayerUtil;
import com.nortatec.app.R;

public class ThemeAdapter extends BaseAdapter {
    private Context context;
    private final String[] gridValues;
    View itemView;
    /**
     * Read once when the adapter is built. The default -1 matches no position, so with nothing
     * stored every apply button starts enabled.
     */
    int lastSelectedTheme = Integer.parseInt(PrayerUtil.getProperty("last_selected_theme", Integer.toString(-1)));

    public ThemeAdapter(Context context, String[] gridValues) {
        this.context = context;
        this.gridValues = gridValues;
    }

    @Override
    public int getCount() {
        return gridValues.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;

    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }


    // Number of times getView method call depends upon gridValues.length
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as it is, so the label, button colour and enabled state are all
        // set again below for this position.
        if (convertView == null) {

            itemView = new View(context);

            itemView = inflater.inflate(R.layout.theme_item, null);
        } else {
            itemView = convertView;
        }

        TextView textView = (TextView) itemView.findViewById(R.id.grid_item_label);
        textView.setText(gridValues[position]);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.grid_item_image);


        final String arrLabel = gridValues[position];
        // Only these four labels pick a sample image; any other label sets no image here.
        if (arrLabel.equals("ThemeResourcesOne")) {
            imageView.setImageResource(R.drawable.sample_1);

        } else if (arrLabel.equals("ThemeResourcesTow")) {
            imageView.setImageResource(R.drawable.sample_7);

        } else if (arrLabel.equals("ThemeResourcesThree")) {
            imageView.setImageResource(R.drawable.sample_2);

        } else if (arrLabel.equals("ThemeResourcesFour")) {
            imageView.setImageResource(R.drawable.sample_3);
        }


        final Button applyBtn = (Button) itemView.findViewById(R.id.apply_btn);
        applyBtn.setTag(position);


        final Button previewBtn = (Button) itemView.findViewById(R.id.preview_btn);

        // disabling button of the selected theme
        if (position == lastSelectedTheme) {
            applyBtn.setBackgroundResource(R.color.lightGrey);
            PrayerUtil.setProperty("last_selected_theme", Integer.toString(lastSelectedTheme));
            applyBtn.setEnabled(false);
        } else {
            applyBtn.setBackgroundResource(R.color.colorAccent);
            applyBtn.setEnabled(true);
        }

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the stored index before it is overwritten; with nothing stored the default
                // is this position itself. Example: theme 2 applied, tap on card 0: toggaleTheme
                // re-enables card 2, then 0 is stored and this button is disabled.
                toggaleTheme(parent, Integer.parseInt(PrayerUtil.getProperty("last_selected_theme", Integer.toString(position))));
                PrayerUtil.setProperty("last_selected_theme", Integer.toString(position));
                lastSelectedTheme = position;
                applyBtn.setEnabled(false);
                applyBtn.setBackgroundResource(R.color.lightGrey);
                Toast.makeText(context, arrLabel + " theme has selected", Toast.LENGTH_LONG).show();


            }
        });
        previewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card's label goes to the preview screen under the extra key theme.
                Intent intent = new Intent(context, PreviewThemeActivity.class);

                intent.putExtra("theme", arrLabel);
                context.startActivity(intent);
            }
        });

        return itemView;
    }

    /**
     * Re-enables the apply button of the card at the given adapter position. It expects the grid's
     * parent to be a RelativeLayout holding gridView1, and turns the adapter position into a child
     * index by subtracting the first visible position: position 5 with 3 first visible is child 2.
     */
    public void toggaleTheme(ViewGroup v, int position) {
        RelativeLayout parantView = (RelativeLayout) v.getParent();
        GridView gview = (GridView) parantView.findViewById(R.id.gridView1);
        LinearLayout child_layout = (LinearLayout) gview.getChildAt(position - gview.getFirstVisiblePosition());
        if (child_layout == null) return; // off screen: rebound as enabled when it scrolls back
        Button applyButton = (Button) child_layout.findViewById(R.id.apply_btn);
        applyButton.setBackgroundResource(R.color.colorAccent);
        applyButton.setEnabled(true);

    }


}
