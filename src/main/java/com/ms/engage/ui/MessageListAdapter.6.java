package com.ms.engage.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.CountDownTimer;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.exoplayer2.Player;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.callback.IHttpListener;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MAMessagesTable;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.io.File;
import java.util.Vector;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMessage;
import ms.imfusion.model.MModel;

public class MessageListAdapter extends BaseAdapter implements  IFileDownloadListener, IFileUploadListener, ImageAvailableNotifier, Player.EventListener, IHttpListener {

    protected Context context;
    protected MConversation chat;
    protected Vector<MMessage> messageList = new Vector<>(1, 100);
    protected View attachMentViewLayout = null;
    TextView durationText;
    boolean selectionMode = false;
    protected View.OnClickListener clickListener;
    protected String sdcard_docs_downloaded_path;

    // Messages of two or more lines open in full on click; in selection mode a click toggles the selection.
    private void setMessageClickListener(final TextView msgText, final View msgLayout, final int position) {
        // The position is stored in the tag; the deferred path reads it back to decide whether
        // this view is the row-0 text.
        msgText.setTag(position);
        // getLayout() is null until the TextView has been measured and laid out, so the line count
        // can only be checked directly on views that were laid out before.
        Layout layout = msgText.getLayout();
        if (layout != null) {
            final EngageMMessage msg = (EngageMMessage) messageList.get(position);
            View.OnClickListener listener;
            // Only text of two or more lines opens the full message on click; in selection mode
            // the same click toggles the selection instead.
            if (layout.getLineCount() >= 2) {
                msgText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionMode) {
                            toggleMessageSelection(msg);
                            notifyDataSetChanged();
                        } else {
                            showFullMessage(Utility.decodeTags(msg.toString()), msg.mfile.name);
                        }
                    }
                });
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionMode) {
                            toggleMessageSelection(msg);
                            notifyDataSetChanged();
                        } else {
                            showFullMessage(Utility.decodeTags(msg.toString()), msg.mfile.name);
                        }
                    }
                };
            } else {
                msgText.setOnClickListener(null);
                // A single-line message outside selection mode gets no click handling at all, so
                // earlier listeners from a recycled row are removed.
                if (!selectionMode) {
                    msgLayout.setOnClickListener(null);
                    return;
                }
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionMode) {
                            toggleMessageSelection(msg);
                            notifyDataSetChanged();
                        }
                    }
                };
            }
            msgLayout.setOnClickListener(listener);
        } else {
            // The row-0 text view is kept in durationText; the posted runnable for position 0
            // reads that field instead of its own captured view.
            if (((Integer) msgText.getTag()) == 0) {
                durationText = msgText;
            }
            // the text is not laid out yet, so check its line count once it is
            msgText.post(new Runnable() {
                @Override
                public void run() {
                    TextView textView = position == 0 ? durationText : msgText;
                    // The list can change between binding and the posted run, so the position is
                    // checked again before use.
                    if (messageList.size() > 0 && messageList.size() > position) {
                        final EngageMMessage msg = (EngageMMessage) messageList.get(position);
                        Layout textLayout = textView.getLayout();
                        if (textLayout != null && textLayout.getLineCount() >= 2) {
                            msgText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (selectionMode) {
                                        toggleMessageSelection(msg);
                                        notifyDataSetChanged();
                                    } else {
                                        showFullMessage(Utility.decodeTags(msg.toString()), msg.mfile.name);
                                    }
                                }
                            });
                            msgLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (selectionMode) {
                                        toggleMessageSelection(msg);
                                        notifyDataSetChanged();
                                    } else {
                                        showFullMessage(Utility.decodeTags(msg.toString()), msg.mfile.name);
                                    }
                                }
                            });
                        } else {
                            msgText.setOnClickListener(null);
                            if (selectionMode) {
                                msgLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (selectionMode) {
                                            toggleMessageSelection(msg);
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else {
                                msgLayout.setOnClickListener(null);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The TextView's tag holds the DeleteCountDownTimer currently driving it, so a recycled row
     * can tell whether its running timer belongs to the message now being bound. A null tag means
     * no timer is attached yet, so one is created for this message with the full countDownTime and
     * a 1000 ms tick.
     */
    private void updateCountDown(final TextView countTextTxt,final EngageMMessage msg,View attachMentView,final int position) {
        CountDownTimer cdt;
        Log.d("","Countdown: mTextField.getTag() "+countTextTxt.getTag());
        if (countTextTxt.getTag() == null) {
            Log.d("","Countdown: msg.countDownTime "+msg.countDownTime);
            cdt = new DeleteCountDownTimer(msg.countDownTime, 1000, countTextTxt, msg, attachMentView, position);
        } else {
            DeleteCountDownTimer cdt1 = (DeleteCountDownTimer) countTextTxt.getTag();
            Log.d("","else Countdown: cdt.messageDeleteType.id "+cdt1.message.id+" msg.id "+msg.id);
            // A different message id means the view was recycled from another row. The old timer
            // is cancelled, and the old message gets the time it was stopped, so its countdown can
            // resume later from what was left.
            if (cdt1.message.id != msg.id) {
                cdt1.message.countDownStoppedAt = System.currentTimeMillis();
                cdt1.cancel();
                Log.d("","else Countdown: msg.countDownStoppedAt "+msg.countDownStoppedAt);
                if (msg.countDownStoppedAt > 0) {
                    Log.d("","else Countdown: System.currentTimeMillis() "+System.currentTimeMillis());
                    // The remaining time is the stored countdown minus the time elapsed since it
                    // was stopped. For example, countDownTime 10000 stopped 4000 ms ago leaves
                    // 6000 ms; stopped 12000 ms ago it gives -2000, which leads to deletion.
                    long timeLeft = msg.countDownTime - (System.currentTimeMillis() - msg.countDownStoppedAt);

                    if (timeLeft <= 0) {
                        Log.d("","else Countdown: delete ");
                        // the count down has run out, delete the message
                        countTextTxt.setTag(null);
                        msg.countDownTime = 0;
                        msg.isDeleted = true;
                        notifyDataSetChanged();
                        try {
                            // File removal failures are ignored so that the database record is
                            // still deleted afterwards.
                            File oldFile = FileUtility.getFile(sdcard_docs_downloaded_path, msg.mfile.name);
                            if (oldFile.exists()) {
                                oldFile.delete();
                            }
                        } catch (Exception ignored) {

                        }
                        SQLiteDatabase db = null;
                        try {
                            // The database is opened per deletion and always closed in finally,
                            // even if deleteRecord throws.
                            db = new DBManager(context).getWritableDatabase();
                            MAMessagesTable.deleteRecord(db,((MModel) msg.conv).id, msg.id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (db != null) {
                                db.close();
                            }
                        }
                        return;
                    } else {
                        msg.countDownTime = timeLeft;
                        cdt = new DeleteCountDownTimer(msg.countDownTime, 1000, countTextTxt, msg, attachMentView, position);
                        // resume with the remaining count down time
                    }
                } else {
                    cdt = new DeleteCountDownTimer(msg.countDownTime, 1000, countTextTxt, msg, attachMentView, position);
                }
            } else {
                // The same message id means its timer is already running on this view, so starting
                // another would count down twice.
                return;
            }


        }
        cdt.start();

    }


    /**
     * Video, image and audio attachments hide file_layout; any other type shows the file name,
     * plus the size in brackets when FileUtility returns one. Any exception leaves the views as
     * they were.
     */
    private void updateFileLayout(final EngageMMessage msg, final View attachMentView) {
        try {
            int visibilityLayout;
            if (msg.mfile.contentType != null && msg.mfile.contentType.startsWith("video")) {
                visibilityLayout = R.id.file_layout;
            } else if (msg.mfile.contentType != null && msg.mfile.contentType.startsWith("image")) {
                visibilityLayout = R.id.file_layout;
            } else if (msg.mfile.contentType != null && msg.mfile.contentType.startsWith("audio")) {
                visibilityLayout = R.id.file_layout;
            } else {
                attachMentView.findViewById(R.id.file_layout).setVisibility(View.VISIBLE);
                attachMentView.findViewById(R.id.file_name_txt).setVisibility(View.VISIBLE);
                String fileSize = FileUtility.getFileSize(msg.mfile.size);
                ((TextView) attachMentView.findViewById(R.id.file_name_txt)).setText(msg.mfile.name);
                if (fileSize != null) {
                    ((TextView) attachMentView.findViewById(R.id.file_size_txt)).setText("(" + fileSize + ")");
                    attachMentView.findViewById(R.id.file_size_txt).setVisibility(View.VISIBLE);
                    return;
                } else {
                    // With no size available, only the size text is hidden, and the file layout
                    // and name stay visible.
                    visibilityLayout = R.id.file_size_txt;
                }
            }
            attachMentView.findViewById(visibilityLayout).setVisibility(View.GONE);
        } catch (Exception ignored) {

        }
    }


    // ack types: 0 none, 1 read receipt, 2 acknowledge, 3 auto delete
    private void updateAckStatus(EngageMMessage msg, View attachMentView,int position,int selectedmsg) {

        View acklayout=attachMentView.findViewById(R.id.ack_visibility_layout);

        if(msg.messageAckType==0 ||(msg.sender.equals(Engage.felixId)&&msg.ackStatus!=2&&msg.ackStatus!=3)){
            if(msg.messageAckType==1||msg.messageAckType==0){
                attachMentView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            }
            acklayout.setVisibility(View.GONE);
            return;
        }
        acklayout.setVisibility(View.VISIBLE);
        acklayout.setTag(msg.id);
        TextView ack_count_text=(TextView)attachMentView.findViewById(R.id.ack_count_text);
        ack_count_text.setVisibility(View.GONE);
        // Until the user has acknowledged the message, the count text stays hidden and empty, and
        // nothing further is drawn.
        if(!msg.haveIAcked){
            attachMentView.findViewById(R.id.ack_count_text).setVisibility(View.GONE);
            ack_count_text.setText("");
            return;
        }else{
            ((TextView)attachMentView.findViewById(R.id.ack_count_text)).setTextColor(context.getResources().getColor(R.color.grey));

        }
        // The bottom text is looked up in the attachMentViewLayout field, not in the
        // attachMentView parameter.
        TextView txt_bottom = (TextView) attachMentViewLayout.findViewById(R.id.txt_bottom);
        String ack_count;
        TextView ack_txt = (TextView) attachMentView.findViewById(R.id.ack_count_text);
        // This branch covers messages received from others; the else branch covers messages this
        // user sent.
        if(msg.sender!=null&& !msg.sender.equals(Engage.felixId)){
            if (msg.messageAckType == 3) {
                if (msg.mfile != null) {
                    // For an auto-delete message with a file, the countdown only starts once
                    // fileDownloadStatus is 2. Until then, only the plain auto-delete notice is
                    // shown.
                    if (msg.mfile.fileDownloadStatus == 2) {
                        updateCountDown(ack_count_text,msg,attachMentView,position);
                        ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                        ack_count_text.setVisibility(View.VISIBLE);
                        txt_bottom.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                        adjustBubbleWidth(attachMentView, msg, attachMentViewLayout);
                        if(msg.mfile!=null&&msg.mfile.contentType!=null&&msg.mfile.contentType.contains("audio")&&msg.messageAckType != 0){
                            attachMentView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                            // Audio bubbles get a fixed 220 dp width for the preview and the
                            // waveform while the countdown is shown.
                            attachMentView.findViewById(R.id.attachment_preview).getLayoutParams().width = UiUtility.dpToPx(context,220.0f);
                            attachMentView.findViewById(R.id.waveView).getLayoutParams().width = UiUtility.dpToPx(context,220.0f);
                        }
                    }else{
                        txt_bottom.setText(context.getString(R.string.auto_delete_when_recipients_read_it_txt));
                        adjustBubbleWidth(attachMentView, msg, attachMentViewLayout);
                    }
                } else {
                    // An auto-delete message without a file starts its countdown as soon as it is
                    // bound.
                    updateCountDown(ack_count_text,msg,attachMentView,position);
                    ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_delete, 0, 0);
                    ack_count_text.setVisibility(View.VISIBLE);
                    txt_bottom.setText(context.getString(R.string.auto_delete_when_recipients_read_it_shortly_txt));
                    txt_bottom.setVisibility(View.VISIBLE);
                    adjustBubbleWidth(attachMentView, msg, attachMentViewLayout);
                }
                ack_txt.setSelected(false);
            } else if (msg.messageAckType == 1) {
                attachMentView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                ack_txt.setVisibility(View.GONE);
                if (msg.isReadShow && msg.fromUserName.length() > 0) {
                    // Only the first word of the sender name is shown. For example, "Ana Lee"
                    // becomes "Ana", and a name without a space is used whole.
                    int index = msg.fromUserName.indexOf(" ");
                    CharSequence usernametxt;
                    if (index != -1) {
                        usernametxt = msg.fromUserName.substring(0,
                                index);
                    } else {
                        usernametxt = msg.fromUserName;
                    }
                    ack_count_text.setTag(null);
                    ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_all_read_receipt, 0, 0);
                    ack_count_text.setText(String.format(context.getString(R.string.notified_txt), usernametxt));
                    ack_txt.setVisibility(View.VISIBLE);

                }

            }
            // Received messages take no click on the ack area; only sent messages get
            // clickListener.
            acklayout.setOnClickListener(null);
        }else {
            acklayout.setOnClickListener(clickListener);
            // One-to-one chats always count against a single recipient, so counts read as "0/1".
            // Groups count against memberTotalCount, for example "2/5".
            if (!chat.isGroup) {
                if (msg.messageAckType == 3) {

                    ack_txt.setVisibility(View.VISIBLE);
                    int drawableRes = R.drawable.ack_delete_selector;
                    ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
                    if (msg.messageAckCount == 0) {
                        txt_bottom.setText(context.getString(R.string.auto_delete_when_the_recipient_read_it_txt));
                        adjustBubbleWidth(attachMentView, msg, attachMentView);
                        ack_txt.setSelected(false);
                        txt_bottom.setVisibility(View.VISIBLE);
                        // The "0/1" text is applied by the setText call at the end of the method.
                        ack_count = msg.messageAckCount + "/1";
                    } else {
                        ack_txt.setSelected(true);
                        ack_count = context.getString(R.string.str_read_by)
                                + (msg.sender.equals(Engage.felixId) ? Utility.getUserFirstName(chat.name) : context.getString(R.string.you_txt));
                        ack_txt.setText(ack_count);

                        txt_bottom.setText(context.getString(R.string.refresh_auto_delete_txt));
                        adjustBubbleWidth(attachMentView, msg, attachMentView);

                        txt_bottom.setVisibility(View.VISIBLE);
                        // This branch sets its own text and returns, so the shared setText at the
                        // end is skipped.
                        return;
                    }


                } else if (msg.messageAckType == 2) {
                    attachMentView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    ack_txt.setVisibility(View.VISIBLE);
                    ((TextView)attachMentView.findViewById(R.id.ack_count_text)).setTextColor(context.getResources().getColor(R.color.grey));
                    ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_visibility, 0, 0);
                    if (msg.messageAckCount == 0) {
                        ack_count = context.getString(R.string.str_acked_by)+" "+msg.messageAckCount + "/1";

                    } else {
                        ack_count = context.getString(R.string.str_acked_by)+" "
                                + (msg.sender.equals(Engage.felixId) ? Utility.getUserFirstName(chat.name) : context.getString(R.string.you_txt));


                    }
                } else if (msg.messageAckType == 1) {
                    attachMentView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    ack_txt.setVisibility(View.VISIBLE);
                    int drawableRes = R.drawable.ack_read_receipt_selector;
                    ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
                    if (msg.messageAckCount == 0) {

                        ack_txt.setSelected(false);
                        ack_count = msg.messageAckCount + "/1";
                    } else {
                        ack_txt.setSelected(true);
                        ack_count = context.getString(R.string.str_read_by) + (msg.sender.equals(Engage.felixId) ? Utility.getUserFirstName(chat.name) : context.getString(R.string.you_txt));
                    }
                } else return;
            } else {
                // In a group where nobody has acked and the member total is zero, there is nothing
                // to show, so the ack text is hidden.
                if (msg.messageAckCount == 0 && chat.memberTotalCount == 0) {
                    ack_txt.setVisibility(View.GONE);
                    return;
                } else {
                    ack_txt.setVisibility(View.VISIBLE);
                }
                if (msg.messageAckType == 3) {
                    // Once every member has read an auto-delete message, it shows "read by all"
                    // with the refresh notice and returns early.
                    if (msg.messageAckCount == chat.memberTotalCount) {
                        ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                        ack_txt.setSelected(true);
                        ack_txt.setText(context.getString(R.string.str_read_by_all));

                        txt_bottom.setText(context.getString(R.string.refresh_auto_delete_txt));
                        adjustBubbleWidth(attachMentView, msg, attachMentViewLayout);
                        txt_bottom.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        // Both sub-branches build the same "count/total" text; they differ only in
                        // the icon, which changes once at least one member has read.
                        if (msg.messageAckCount > 0) {
                            ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_one_read_delete, 0, 0);
                            ack_txt.setSelected(false);
                            ack_count = msg.messageAckCount + "/" + chat.memberTotalCount;
                        } else {
                            ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_delete_selector, 0, 0);
                            ack_txt.setSelected(false);
                            ack_count = msg.messageAckCount + "/" + chat.memberTotalCount;

                        }
                        txt_bottom.setText(context.getString(R.string.auto_delete_when_all_recipients_read_it_txt));
                        adjustBubbleWidth(attachMentView, msg, attachMentViewLayout);
                    }

                } else if (msg.messageAckType == 2) {
                    attachMentView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    TextView ack_test = (TextView) attachMentView.findViewById(R.id.ack_count_text);
                    ack_test.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_visibility, 0, 0);
                    // Acknowledge type turns green with "all acked" only when the ack count equals
                    // memberTotalCount; otherwise it shows grey "count/total". This branch sets
                    // its own text and returns.
                    if (msg.messageAckCount != chat.memberTotalCount) {
                        ack_txt.setTextColor(context.getResources().getColor(R.color.grey));
                        ack_count = context.getString(R.string.str_acked_by) + msg.messageAckCount + "/" + chat.memberTotalCount;
                    } else {
                        ack_txt.setTextColor(context.getResources().getColor(R.color.green));
                        ack_count = context.getString(R.string.str_all_acked);
                    }
                    ack_txt.setText(ack_count);
                    return;

                } else if (msg.messageAckType == 1) {
                    attachMentView.findViewById(R.id.msg_txt_layout).getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);

                    if (msg.messageAckCount == chat.memberTotalCount) {
                        ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                        ack_txt.setSelected(true);
                        ack_count = context.getString(R.string.str_read_by_all);
                    } else {
                        if (msg.messageAckCount > 0) {
                            ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_ack_one_read_receipt, 0, 0);
                            ack_txt.setSelected(false);
                            ack_count = msg.messageAckCount + "/" + chat.memberTotalCount;
                        } else {
                            ack_txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ack_read_receipt_selector, 0, 0);
                            ack_txt.setSelected(false);
                            ack_count = msg.messageAckCount + "/" + chat.memberTotalCount;

                        }
                    }
                } else return;
            }

            // The single setText for branches that only built ack_count without setting it
            // themselves.
            ack_txt.setText(ack_count);
        }



    }

}
