/*
 * List adapter that shows each UserAccount's login and server in rows inflated from a layout the
 * caller gives. It keeps its own copy of the account list. Both refresh and remove change that
 * copy and then call notifyDataSetChanged so the list redraws. Rows reuse views through a
 * ViewHolder stored in each view's tag.
 */
package com.dalnono.mailapp.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

public class BoxAdapter extends BaseAdapter {
    Context ctx;
    int itemLayout;

    private ArrayList<UserAccount> mOriginalValues;

    public BoxAdapter(Context parContext, int parRowLayout, ArrayList<UserAccount> parUsers) {
        ctx = parContext;
        itemLayout = parRowLayout;
        mOriginalValues = new ArrayList<>();
        refresh(parUsers);
    }

    public void refresh(ArrayList<UserAccount> parAllUsers) {
        mOriginalValues.clear();
        // Copying means later changes to the caller's list stay hidden until refresh is called
        // again; a null argument throws here.
        mOriginalValues = new ArrayList<>(parAllUsers);
        notifyDataSetChanged();
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return mOriginalValues.size();
    }

    // элемент по позиции
    @Override
    public UserAccount getItem(int position) {
        return mOriginalValues.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after remove.
        return position;
    }

    // пункт списка
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in the tag, so no view lookup is repeated. A
        // new row is inflated without attaching it to parent, because the list view adds it
        // itself.
        if(view != null)
            holder = (ViewHolder) view.getTag();
        else {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(itemLayout, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        // заполняем View в пункте списка данными
        UserAccount p = getItem(position);
        holder.login.setText(p.getLogin());
        holder.server.setText(p.getServer());

        return view;
    }

    public void remove(int pos){
        // pos must be a valid index or ArrayList throws; only this adapter's copy of the list
        // changes.
        mOriginalValues.remove(pos);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        @Bind(R.id.textLogin)
        TextView login;
        @Bind(R.id.textServer)
        TextView server;

        public ViewHolder(View view) {
            // ButterKnife.bind fills the @Bind fields from view, using the ids textLogin and
            // textServer.
            ButterKnife.bind(this, view);
        }
    }

}
