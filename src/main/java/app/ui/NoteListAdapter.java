package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.model.Link;

import com.emc.model.Article;
import com.emc.model.Traite;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * notes, articles and traites are parallel lists: index i in each belongs to the same note. They
 * must keep the same length and order, and NoteConfirmDeleteListener removes from all three together.
 */
public class NoteListAdapter extends BaseAdapter {
    /**
     * supp switches every row into delete mode. Being static, it is shared by all instances.
     */
    public static boolean bt_supp;
    public static boolean supp;
    public Activity activity;
    public ArrayList<Article> articles;
    public ArrayList<Link> notes;
    public ArrayList<Traite> traites;

    public class NoteViewHolder {
        public Button deleteButton;
        public ConstraintLayout container;
        public TextView noteText;
        public TextView titleDate;
        public TextView traiteLabel;
    }

    public NoteListAdapter(ArrayList<Link> notes, ArrayList<Article> articles, ArrayList<Traite> traites, Activity activity) {
        this.notes = notes;
        this.traites = traites;
        this.articles = articles;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return this.notes.size();
    }

    @Override
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        NoteViewHolder holder;
        if (view == null) {
            holder = new NoteViewHolder();
            view = ((LayoutInflater) this.activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.note_row, null);
            holder.deleteButton = (Button) view.findViewById(R.id.btn_supp_note);
            holder.container = (ConstraintLayout) view.findViewById(R.id.mainLayout);
            holder.titleDate = (TextView) view.findViewById(R.id.titleDate);
            holder.noteText = (TextView) view.findViewById(R.id.noteText);
            holder.traiteLabel = (TextView) view.findViewById(R.id.traiteLabel);
            view.setTag(holder);
        } else {
            holder = (NoteViewHolder) view.getTag();
        }
        // A new listener is made on every bind, because a recycled row now stands for a different
        // position.
        holder.deleteButton.setOnClickListener(new NoteDeleteClickListener(this, position));
        DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // Milliseconds come from created when modified is empty, otherwise from modified. The string
        // must parse as a long, or NumberFormatException is thrown. For example, "86400000" shows
        // as 02/01/1970 in UTC.
        if (this.notes.get(position).modified.equals("")) {
            holder.titleDate.setText(this.articles.get(position).titre + " - " + sdf.format(Long.valueOf(Long.parseLong(this.notes.get(position).created))));
        } else {
            holder.titleDate.setText(this.articles.get(position).titre + " - " + sdf.format(Long.valueOf(Long.parseLong(this.notes.get(position).modified))));
        }
        holder.noteText.setText(this.notes.get(position).note);
        holder.traiteLabel.setText(((Traite) this.traites.get(position)).libelle);
        // Both branches set all three properties, so a recycled row
        // never keeps the previous mode.
        if (supp) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.container.setClickable(true);
            holder.container.setFocusable(true);
        }
        if (!supp) {
            holder.deleteButton.setVisibility(View.GONE);
            holder.container.setClickable(false);
            holder.container.setFocusable(false);
        }
        return view;
    }
}
