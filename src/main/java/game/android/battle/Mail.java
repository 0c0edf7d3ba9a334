package game.android.battle;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import mmo3.android.archive.Layout;

public final class Mail
{
  public int id;
  public int senderId;
  public String senderName;
  public int recipientId;
  public String recipientName;
  public String title = "";

  public long sendTime;
  public String content;
  public int money1;
  public int money2;
  public int money3;
  private byte state;
  public boolean fromServer = false;

  public ItemStack[] attachments = null;

  public short[] attachIds = { -1, -1, -1 };
  public short[] attachCounts = new short[3];

  public int requiredMoney1;
  public int requiredMoney2;
  public int requiredMoney3;
  public String timeText = "";
  public byte mailType;
  public short stampId;
  /**
   * Hours left before the mail expires, for the list row; negative when unknown. Neither mail
   * record carries it, so it stays -1 and the row's time label keeps its text.
   */
  public int remainingHours = -1;
  public Mail()
  {
  }
  /**
   * The argument is ignored; this constructor only marks the mail as a detail record.
   */
  public Mail(byte unused)
  {
    this.fromServer = true;
  }
  /**
   * Summary record for mail lists: no recipient, content, money or attachments. fromServer stays
   * false, so hasAttachments judges by state alone.
   */
  public static Mail readMail(DataInputStream in)
    throws IOException
  {
    Mail mail = new Mail();
    mail.fromServer = false;
    mail.id = in.readInt();
    mail.senderId = in.readInt();
    mail.senderName = in.readUTF();
    mail.title = in.readUTF();
    mail.sendTime = in.readLong();
    mail.stampId = in.readShort();
    mail.mailType = in.readByte();
    mail.state = in.readByte();
    mail.timeText = Layout.formatTime(mail.sendTime, false);
    return mail;
  }

  /**
   * The detail record orders mailType before sendTime, unlike the summary record, so the reads
   * must follow this sequence.
   */
  public static Mail readMailDetail(DataInputStream in)
    throws IOException
  {
    Mail mail = new Mail();
    mail.fromServer = true;
    mail.id = in.readInt();
    mail.senderId = in.readInt();
    mail.senderName = in.readUTF();
    mail.recipientId = in.readInt();
    mail.recipientName = in.readUTF();
    mail.title = in.readUTF();
    mail.content = in.readUTF();
    mail.mailType = in.readByte();
    mail.sendTime = in.readLong();
    mail.stampId = in.readShort();
    mail.state = in.readByte();
    mail.requiredMoney1 = in.readInt();
    mail.requiredMoney2 = in.readInt();
    mail.requiredMoney3 = in.readInt();
    mail.money1 = in.readInt();
    mail.money2 = in.readInt();
    mail.money3 = in.readInt();
    // The count is a signed byte. A count of 0 or less leaves attachments null.
    byte count = in.readByte();
    if (count > 0)
    {
      mail.attachments = new ItemStack[Math.max(count, mail.attachIds.length)];
      for (int i = 0; i < count; i++)
      {
        // each attachment is preceded by its slot index
        byte slot = in.readByte();
        ItemStack stack = ItemStack.readStack(in);
        // An out-of-range slot is skipped. A repeated slot overwrites the earlier stack, and
        // unfilled slots stay null.
        if ((slot < 0) || (slot > mail.attachments.length - 1))
          continue;
        mail.attachments[slot] = stack;
      }
    }
    mail.timeText = Layout.formatTime(mail.sendTime, false);
    return mail;
  }

  /**
   * The result of a mail reply, for MailScreen.onResult: 90 the list, i8 list kind (its version),
   * i16 total, i16 offset of the page, u8 n, n x readMail record, read into Object[] {int[] {kind,
   * total, offset, n}, Vector of the mails}; 91 (read) and 93 (attachments taken) a readMailDetail
   * record; 94 (deleted) the i32 id of the mail.
   */
  public static Object readReply(int opcode, DataInputStream in)
    throws IOException
  {
    if (opcode == 94)
      return Integer.valueOf(in.readInt());
    if (opcode != 90)
      return readMailDetail(in);
    int[] info = { in.readByte(), in.readShort(), in.readShort(), in.readByte() & 0xff };
    Vector mails = new Vector();
    for (int i = 0; i < info[3]; i++)
      mails.addElement(readMail(in));
    return new Object[] { info, mails };
  }

  /**
   * State 4 is what isRead checks. It also drops the mail from the pending states 0 and 1, and
   * from the attachment states used for summary mail.
   */
  public final void markRead()
  {
    this.state = 4;
  }

  /**
   * Summary mail reports attachments for states 1, 2, 3 and 5. Detail mail reports them when any
   * stack has a positive count or any money amount is positive.
   */
  public final boolean hasAttachments()
  {
    boolean result = false;
    if (!this.fromServer)
    {
      if ((this.state == 5) || (this.state == 1) || (this.state == 2) || (this.state == 3))
      {
        result = true;
      }
    }
    else
    {
      if (this.attachments != null)
        for (int i = 0; i < this.attachments.length; i++)
          if ((this.attachments[i] != null) && (this.attachments[i].count > 0))
          {
            return true;
          }
      if ((this.money1 > 0) || (this.money2 > 0) || (this.money3 > 0))
        result = true;
    }

    return result;
  }

  public final boolean isPending() {
    return (this.state == 0) || (this.state == 1);
  }

  public final boolean isRead() {
    return this.state == 4;
  }

  @Override
  public final String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("toPID : " + this.recipientId).append(" toName : " + this.recipientName).append("\ntitle : " + this.title).append(" content : " + this.content).append("\nreqMoney1 : " + this.requiredMoney1).append(" reqMoney2 : " + this.requiredMoney2).append(" reqMoney3 : " + this.requiredMoney3).append("\nmoney1 : " + this.money1).append(" money2 : " + this.money2).append(" money3 : " + this.money3);
    return buffer.toString();
  }
}
