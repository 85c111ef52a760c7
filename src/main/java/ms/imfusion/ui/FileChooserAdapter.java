package ms.imfusion.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ms.imfusion.model.MSFile;

/**
 * Shows the rows of the file chooser from one row layout: the row's name and its second line.
 */
public class FileChooserAdapter extends ArrayAdapter<MSFile> {

    protected Context c;
    /** Layout of a row. */
    protected int id;
    /** View ids in a row: its icon, its name and its second line. */
    protected int image;
    protected int name;
    protected int info;
    protected List<MSFile> items;

    public FileChooserAdapter(Context context, int layoutId, int imageViewId, int nameViewId, int infoViewId,
                              List<MSFile> items) {
        super(context, layoutId, items);
        this.c = context;
        this.id = layoutId;
        this.image = imageViewId;
        this.name = nameViewId;
        this.info = infoViewId;
        this.items = items;
    }

    /**
     * Shows another folder's rows.
     */
    public void setUpdatedItems(List<MSFile> updatedItems) {
        items.clear();
        items.addAll(updatedItems);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MSFile getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MSFile file = items.get(position);
        View view = convertView != null ? convertView : LayoutInflater.from(c).inflate(id, parent, false);
        TextView nameView = view.findViewById(name);
        if (nameView != null) {
            nameView.setText(file.getName());
        }
        TextView infoView = view.findViewById(info);
        if (infoView != null) {
            infoView.setText(file.getExtra());
        }
        return view;
    }
}
