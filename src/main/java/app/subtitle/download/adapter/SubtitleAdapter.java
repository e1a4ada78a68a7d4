/*
 * RecyclerView adapter over a public list of opensub4j SubtitleInfo results. Each row is the
 * platform's two-line list item, filled with the file name and the language.
 */
package app.subtitle.download.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.wtekiela.opensub4j.response.SubtitleInfo;

import java.util.List;

/**
 * Lists the subtitles a search found, one row each with the subtitle's file name and language.
 * The dialog replaces items and calls notifyDataSetChanged; clicks are handled by the dialog.
 */
public class SubtitleAdapter extends RecyclerView.Adapter<SubtitleAdapter.ViewHolder> {

    public List<SubtitleInfo> items;

    public SubtitleAdapter(List<SubtitleInfo> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The platform layout supplies the text1 and text2 views that ViewHolder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Reached only for positions below getItemCount, so a null list is never read here.
        SubtitleInfo info = items.get(position);
        holder.name.setText(info.getFileName());
        holder.language.setText(info.getLanguage());
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list rather than throwing.
        return items == null ? 0 : items.size();
    }

    /**
     * Caches both text views so binding does not search the row again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView language;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
            language = itemView.findViewById(android.R.id.text2);
        }
    }
}
