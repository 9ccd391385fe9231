/*
 * Feeds a list view with user accounts, one row per account showing its login and server. The
 * adapter keeps its own copy of the account list, so callers that remove an account must also call
 * remove here, as Main does. Rows are recycled through a ViewHolder kept in each row's tag.
 */
package com.obnenor.dalnono;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnono.mailapp.android.UserAccount;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

public class BoxAdapter extends BaseAdapter {

    Context ctx;
    int itemLayout;
    private ArrayList<UserAccount> mOriginalValues;


    public BoxAdapter(Context context, int item_list_accounts, ArrayList<UserAccount> parUsers) {
        ctx = context;
        itemLayout = item_list_accounts;
        mOriginalValues=parUsers;
        // Replaces the list assigned just above with a copy, so the adapter does not share the
        // caller's list.
        refresh(parUsers);
    }

    public void refresh(ArrayList<UserAccount> parAllUsers) {
        mOriginalValues=new ArrayList<UserAccount>(parAllUsers);
        notifyDataSetChanged();
    }

    // кол-во элементов
    public int getCount() {
        return mOriginalValues.size();
    }

    // элемент по позиции
    public UserAccount getItem(int position) {
        return mOriginalValues.get(position);
    }

    // id по позиции
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when an earlier row is removed.
        return position;
    }

    // пункт списка
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag; only a new row is inflated and
        // bound.
        if (convertView!=null)
        {
            holder=(ViewHolder)convertView.getTag();
        }
        else
        {
            LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(itemLayout, parent, false);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // заполняем View в пункте списка

        UserAccount user_item = getItem(position);
        holder.login.setText(user_item.getLogin());
        holder.server.setText(user_item.getServer());
        return convertView;
    }

    public void remove(int position){
        // Changes only the adapter's copy; the caller's list and the stored accounts are
        // untouched.
        mOriginalValues.remove(position);
        notifyDataSetChanged();
    }


    static class ViewHolder{

        @Bind(R.id.textLogin)
        TextView login;
        @Bind(R.id.textServer)
        TextView server;

        public ViewHolder(View view){
            ButterKnife.bind(this, view);
        }

    }
}
