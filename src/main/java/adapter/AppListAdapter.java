/*
 * Binds a list of AppItem rows into a RecyclerView. Each row shows the app name, and both the row
 * and its download button fire an ACTION_VIEW intent for the app's link. Button backgrounds come
 * from a parallel list of drawable ids matched by position. Rows past the end of that list fall
 * back to the button's own background, which the holder captures once when it is built. The row
 * count follows the app list alone.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.corner.root.servicedisebler.apps.R;

import java.util.ArrayList;

import model.AppItem;

/**
 * The promoted app grid: each app's name and a download button; a tap opens the app's link.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    private final Context context;
    private final ArrayList<AppItem> apps;
    /**
     * Read at the same position as apps and allowed to be shorter; getItemCount never looks at it.
     */
    private final ArrayList<Integer> drawableIds;

    public AppListAdapter(Context context, ArrayList<AppItem> apps, ArrayList<Integer> drawableIds) {
        this.context = context;
        this.apps = apps;
        this.drawableIds = drawableIds;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.s_applist_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final AppItem app = apps.get(position);
        holder.name.setText(app.getName());

        // The background ids may be fewer than the apps; the rest keep the plain button.
        if (position < drawableIds.size()) {
            holder.download.setBackgroundResource(drawableIds.get(position));
        } else {
            holder.download.setBackground(holder.plainBackground);
        }

        // One listener serves both the row and its button and captures this position's app, so a
        // tap anywhere on the row opens the same link. Rebinding a recycled holder replaces both
        // listeners.
        View.OnClickListener openLink = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getLink())));
            }
        };
        holder.itemView.setOnClickListener(openLink);
        holder.download.setOnClickListener(openLink);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final Button download;
        final Drawable plainBackground;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_app_name);
            download = itemView.findViewById(R.id.btn_download);
            // Taken before any bind sets a resource, so it is the layout's own background. A
            // recycled holder that got a drawable id at an earlier position gets it back in
            // onBindViewHolder. For example, with one id and two apps, a holder moved from
            // position 0 to 1 loses bg_1.
            plainBackground = download.getBackground();
        }
    }
}
