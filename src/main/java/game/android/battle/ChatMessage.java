/*
 * Models one chat message and turns it into styled rich text. Messages come from three factories:
 * the stream reader, which fills every field including link tuples and an optional trailing
 * payload; the content factory, which derives link tuples from the parsed content; and the system
 * factory. The build methods then prefix a coloured channel tag and a sender or target name to the
 * content and pass the resulting RichText through applyLinkStyles. That method rewrites link and
 * face elements in place into icon-plus-label runs. The timestamp is packed into one int by
 * stampNow and unpacked by formatTime.
 */
package game.android.battle;

import com.lantenor.game.uc.R;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import game.main.GameView;
import game.main.MainActivity;
import mmo3.android.archive.CachedImage;
import mmo3.android.archive.Layout;
import mmo3.android.archive.RichText;
import mmo3.android.archive.TextElement;
import mmo3.android.image.Animation;
import mmo3.android.image.ImageLoader;
import mmo3.android.screen.TouchDispatcher;

/**
 * 聊天消息条目 —— 封装一条聊天消息的全部信息（发送者、内容、链接、时间戳等）
 * 聊天系统的数据模型，负责解析数据流、构建富文本和格式化显示。
 */
public final class ChatMessage {
    public byte kind;
    public int senderId;
    public String senderName;
    public int targetId;
    public String targetName;
    public byte highlight; // 0=普通, 1=高亮（闪烁）
    public String[] labels; // 链接标签数组
    public int[][] linkRanges; // [类型, 数据引用, 颜色/图标索引, 图标编号]
    public String content; // 聊天内容
    public CharSequence displayText; // 显示文本
    /**
     * Packed time: seconds in bits 0-5, minutes in 6-11, hours in 12-16, day in 17-21 and month
     * from bit 22. It stays 0 unless stampNow runs.
     */
    public int timestamp = 0;

    public ChatMessage(byte kind) {
        // Both names start as the empty_string resource rather than null, so the string builders
        // can concatenate them even when a factory never sets them.
        senderName = MainActivity.instance.getString(R.string.empty_string);
        targetName = MainActivity.instance.getString(R.string.empty_string);
        highlight = 0;
        labels = null;
        linkRanges = null;
        content = null;
        displayText = null;
        laidOutLines = null;
        index = 0;
        order = 0;
        this.kind = kind;
    }

    /**
     * Returns null when content is null or equals the empty_string resource. Otherwise it parses
     * the content once to collect link elements, but it never sets labels or a timestamp.
     */
    public static ChatMessage create(byte kind, String content, int targetId, String displayName, byte isHighlighted) {
        if (content != null) {
            if (!content.equals(MainActivity.instance.getString(R.string.empty_string))) {
                ChatMessage msg = new ChatMessage(kind);
                msg.content = content;
                msg.targetName = displayName;
                msg.targetId = targetId;
                msg.highlight = isHighlighted;
                RichText rich = RichText.newText(content);
                // linkList is a static scratch vector shared by every call. It is emptied before
                // reuse, and only the int arrays it holds are kept, copied by reference into
                // linkRanges.
                if (linkList == null) {
                    linkList = new Vector();
                } else {
                    if (!linkList.isEmpty()) {
                        linkList.removeAllElements();
                    }
                }

                for (int i = 0; i < rich.size(); ++i) {
                    TextElement elem = rich.getItem(i);
                    if ((elem.packed & 255) == 6) { // 解析轻量级链接
                        // Element type 6 becomes a two-entry tuple {1, arg} and type 7 becomes {3,
                        // arg}, with the argument narrowed to a short. These are shorter than the
                        // four-entry tuples that readFrom produces.
                        linkList.addElement(new int[]{1, ((Integer) elem.args[0]).shortValue()});
                    } else if ((elem.packed & 255) == 7) {
                        linkList.addElement(new int[]{3, ((Integer) elem.args[0]).shortValue()});
                    }

                }
                // When no link elements are found, linkRanges keeps the null set by the
                // constructor.
                if (linkList.size() > 0) {
                    msg.linkRanges = new int[linkList.size()][];
                    for (int i = 0; i < msg.linkRanges.length; ++i) {
                        msg.linkRanges[i] = (int[]) linkList.elementAt(i);
                    }
                }
                return msg;
            }
        }
        return null;
    }

    /**
     * 从数据流读取消息
     */
    public static ChatMessage readFrom(DataInputStream input) throws IOException {
        // The reads below follow the fixed wire order: type byte, sender id and name, target id
        // and name, highlight byte, link count, the link tuples, the content, and then an optional
        // short-prefixed payload.
        byte msgType = input.readByte();
        ChatMessage msg = new ChatMessage(msgType);
        // The arrival time is stamped on the client when the message is read, not taken from the
        // stream.
        msg.stampNow();
        msg.senderId = input.readInt();
        msg.senderName = input.readUTF();
        msg.targetId = input.readInt();
        msg.targetName = input.readUTF();
        msg.highlight = input.readByte();
        byte linkCount = input.readByte();
        // Only for kind 5 messages whose sender is not the current player, and only when
        // TouchDispatcher.find(12015) returns null, GameView.onIdleReset is called.
        if (5 == msg.kind && msg.senderId != GameState.instance.player.tileId && TouchDispatcher.find(12015) == null) {
            GameView.onIdleReset();
        }
        // The count is a signed byte, so zero or negative values leave labels and linkRanges null.
        if (linkCount > 0) {
            msg.labels = new String[linkCount];
            // Allocates a linkCount-by-4 int matrix. Each row is filled in the stream order byte,
            // int, (label UTF), byte, short into slots 0, 1, 2 and 3.
            msg.linkRanges = (int[][]) Array.newInstance(Integer.TYPE, new int[]{linkCount, 4});
            for (int j = 0; j < linkCount; ++j) {
                msg.linkRanges[j][0] = input.readByte();
                msg.linkRanges[j][1] = input.readInt();
                msg.labels[j] = input.readUTF();
                msg.linkRanges[j][2] = input.readByte();
                msg.linkRanges[j][3] = input.readShort();
            }
        }
        msg.content = input.readUTF();
        // The trailing payload is optional. If reading the length or the bytes throws, the message
        // is still returned, just without a payload.
        try {
            // The length is a signed short, so values of zero or below, including lengths above
            // 32767 that read back negative, leave payload null.
            int payloadLength = input.readShort();
            if (payloadLength > 0) {
                byte[] payload = new byte[payloadLength];
                input.readFully(payload);
                msg.payload = payload;
            }
        } catch (Exception e) {
        }
        return msg;
    }

    /**
     * 创建系统消息
     */
    public static ChatMessage create(String content) {
        // System messages use kind 7, take the system resource string as the sender name, and are
        // addressed to the current player.
        ChatMessage msg = new ChatMessage((byte) 7);
        msg.senderName = MainActivity.instance.getString(R.string.system);
        msg.stampNow();
        msg.targetId = GameState.instance.player.tileId;
        msg.targetName = GameState.instance.player.name;
        msg.content = content;
        return msg;
    }

    /**
     * 应用链接样式到富文本
     */
    public static void applyLinkStyles(RichText rich, String[] labels, int[][] linkData) {
        // linkIdx counts the link elements consumed so far and indexes both labels and linkData.
        // Once it reaches linkData.length, any further type 6 or 7 elements are left untouched.
        int linkIdx = 0;
        for (int i = 0; i < rich.size(); ++i) {
            TextElement elem = rich.getItem(i);
            byte elemType = (byte) (elem.packed & 255);
            if (elemType == 6 && linkData != null && linkIdx < linkData.length) {
                // 链接类型 6：图标加彩色文本
                if (rich.height == Layout.MODE_INLINE) {
                    // In inline mode a space element is inserted before the link. The link element
                    // shifts to i+1, and the increment keeps i on it. For example, a link at
                    // position 3 ends up as space at 3, icon at 4 and label at 5.
                    rich.insertItem(i, new TextElement(' ', rich));
                    ++i;
                }
                int iconId = linkData[linkIdx][3];
                int iconIndex = linkData[linkIdx][2];
                CachedImage[] bgIcons = GameState.icons;
                CachedImage itemIcon = GameState.findIcon(iconId);
                CachedImage bgIcon;
                // linkData[linkIdx][2] selects the background icon when it is a valid index into
                // GameState.icons. The same value also selects the label colour in the switch
                // below.
                if (bgIcons != null && iconIndex >= 0 && iconIndex < bgIcons.length) {
                    bgIcon = bgIcons[iconIndex];
                } else {
                    bgIcon = null;
                }
                CachedImage[] icons = null;
                if (itemIcon != null || bgIcon != null) {
                    icons = new CachedImage[]{bgIcon, itemIcon};
                }
                // When neither the background icon nor the item icon resolves, the element falls
                // back to a single-image array holding GameState.icons[0].
                if (icons == null) {
                    icons = new CachedImage[]{GameState.icons[0]};
                }
                // -256 clears the low byte, which holds the element type read at the top of the
                // loop, and the element is retyped to 11.
                elem.packed &= -256;
                elem.packed |= 11;
                elem.flags = 6;
                elem.index = linkIdx;
                elem.args = new Object[1];
                elem.args[0] = icons;
                // -65281 clears bits 8-15 before packByte(4) is stored there. 16777215 below
                // likewise clears bits 24-31 for the packed height.
                elem.packed &= -65281;
                elem.packed |= (Layout.packByte(4) & 255) << 8;
                // Inline layout sizes the icon from GameState.sizes, with width at index 0 and
                // height at index 1. Any other layout makes the icon a square whose side is
                // rich.height.
                if (rich.height == Layout.MODE_INLINE) {
                    elem.width = GameState.sizes[0];
                    int anchorHeight = GameState.sizes[1];
                    elem.packed &= 16777215;
                    elem.packed |= (Layout.packByte(anchorHeight) & 255) << 24;
                } else {
                    elem.width = rich.height;
                    int anchorHeight = rich.height;
                    elem.packed &= 16777215;
                    elem.packed |= (Layout.packByte(anchorHeight) & 255) << 24;
                }
                String linkText = labels[linkIdx];
                int color;
                // Values 1-8 map to fixed colours, and anything else, including 0, falls back to
                // the default branch.
                switch (linkData[linkIdx][2]) {
                    case 1:
                        color = -1;
                        break;
                    case 2:
                        color = -16711936;
                        break;
                    case 3:
                        color = -15424782;
                        break;
                    case 4:
                        color = -6610026;
                        break;
                    case 5:
                        color = -256;
                        break;
                    case 6:
                        color = -1339903;
                        break;
                    case 7:
                        color = -65536;
                        break;
                    case 8:
                        color = -16777216;
                        break;
                    default:
                        color = -3407872;
                }
                // The label is inserted right after the icon and then skipped with ++i, so the
                // loop never revisits it. Both elements carry the same flags and index, which tie
                // them back to tuple linkIdx.
                TextElement linkElem = new TextElement(linkText, color, rich);
                linkElem.flags = 6;
                linkElem.index = linkIdx;
                rich.insertItem(i + 1, linkElem);
                ++i;
                ++linkIdx;
            } else if (elemType == 7 && linkData != null && linkIdx < linkData.length) {
                // 链接类型 7：默认图标加固定颜色文本
                if (rich.height == Layout.MODE_INLINE) {
                    rich.insertItem(i, new TextElement(' ', rich));
                    ++i;
                }
                // Type 7 links are retyped to 1 and always use GameState.icons[0]. Their label has
                // one fixed colour, and the tuple's slots 2 and 3 are not read.
                elem.packed &= -256;
                elem.packed |= 1;
                elem.flags = 7;
                elem.index = linkIdx;
                CachedImage friendIcon = GameState.icons[0];
                elem.args = new Object[1];
                elem.args[0] = friendIcon;
                elem.packed &= -65281;
                elem.packed |= (Layout.packByte(4) & 255) << 8;
                if (rich.height == Layout.MODE_INLINE) {
                    elem.width = GameState.sizes[0];
                    int anchorHeight = GameState.sizes[1];
                    elem.packed &= 16777215;
                    elem.packed |= (Layout.packByte(anchorHeight) & 255) << 24;
                } else {
                    elem.width = rich.height;
                    int anchorHeight = rich.height;
                    elem.packed &= 16777215;
                    elem.packed |= (Layout.packByte(anchorHeight) & 255) << 24;
                }
                String text = labels[linkIdx];
                TextElement textElem = new TextElement(text, -274352, rich);
                textElem.flags = 7;
                textElem.index = linkIdx;
                rich.insertItem(i + 1, textElem);
                ++i;
                ++linkIdx;
            } else if ((byte) (elem.packed & 255) == 9) {
                // 表情类型 - 渲染为表情图标
                if (rich.height == Layout.MODE_INLINE) {
                    rich.insertItem(i, new TextElement(' ', rich));
                    ++i;
                }
                // Face elements keep their own type check and do not consume a linkIdx. Their
                // integer argument is replaced by the face image it selects.
                elem.packed &= -256;
                elem.packed |= 1;
                CachedImage faceImg = GameState.getFaceImage((Integer) elem.args[0]);
                // An unknown face id falls back to face 0. If that also fails, the element gets
                // zero width and a zero packed height.
                if (faceImg == null) {
                    faceImg = GameState.getFaceImage(0);
                }
                elem.args = new Object[1];
                elem.args[0] = faceImg;
                elem.packed &= -65281;
                elem.packed |= (Layout.packByte(4) & 255) << 8;
                if (faceImg != null) {
                    elem.width = faceImg.getWidth();
                    int anchorHeight = faceImg.getHeight();
                    elem.packed &= 16777215;
                    elem.packed |= (Layout.packByte(anchorHeight) & 255) << 24;
                } else {
                    elem.width = 0;
                    elem.packed &= 16777215;
                    elem.packed |= (Layout.packByte(0) & 255) << 24;
                }
            }
        }
    }

    // 能否通过当前玩家查到该编号，决定名字颜色
    private static boolean isOnline(int itemDataRef) {
        // Each step is null-checked, so the method returns false instead of throwing when no game
        // state or player exists yet.
        return GameState.instance != null &&
                GameState.instance.player != null &&
                GameState.instance.player.getFriend(itemDataRef) != null;
    }

    /**
     * 加戳
     */
    private void stampNow() {
        // Each field is ORed into its own bit range of timestamp. For example, 14:05:09 gives 9 |
        // 5<<6 (320) | 14<<12 (57344) = 57673, before the day and month bits are added.
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        timestamp = 0;
        timestamp |= cal.get(13); // 秒
        timestamp |= cal.get(12) << 6; // 分钟
        timestamp |= cal.get(11) << 12; // 小时
        timestamp |= cal.get(5) << 17; // 日期
        timestamp |= (cal.get(Calendar.MONTH) + 1) << 22; // 月份
    }

    /**
     * 频道标签
     */
    private String channelTag() {
        // Kinds 1-7 each return a short channel name in brackets, wrapped in colour markers. Any
        // other kind gets the empty_string resource, so the tag simply disappears from the built
        // text.
        switch (kind) {
            case 1: // 本地
                return MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_dark_green) + MainActivity.instance.getString(R.string.left_middle_brackets)
                        + MainActivity.instance.getString(R.string.local_short) + MainActivity.instance.getString(R.string.right_middle_brackets) + MainActivity.instance.getString(R.string.color_sharp);
            case 2: // 组队
                return MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_pink) + MainActivity.instance.getString(R.string.left_middle_brackets)
                        + MainActivity.instance.getString(R.string.team_short) + MainActivity.instance.getString(R.string.right_middle_brackets) + MainActivity.instance.getString(R.string.color_sharp);
            case 3: // 帮派
                return MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_light_purple) + MainActivity.instance.getString(R.string.left_middle_brackets)
                        + MainActivity.instance.getString(R.string.guild_short) + MainActivity.instance.getString(R.string.right_middle_brackets) + MainActivity.instance.getString(R.string.color_sharp);
            case 4: // 学校
                return MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_light_blue) + MainActivity.instance.getString(R.string.left_middle_brackets)
                        + MainActivity.instance.getString(R.string.school_short) + MainActivity.instance.getString(R.string.right_middle_brackets) + MainActivity.instance.getString(R.string.color_sharp);
            case 5: // 私聊
                return MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_coffee) + MainActivity.instance.getString(R.string.left_middle_brackets)
                        + MainActivity.instance.getString(R.string.whisper_short) + MainActivity.instance.getString(R.string.right_middle_brackets) + MainActivity.instance.getString(R.string.color_sharp);
            case 6: // 综合
                return MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_blue) + MainActivity.instance.getString(R.string.left_middle_brackets)
                        + MainActivity.instance.getString(R.string.general_short) + MainActivity.instance.getString(R.string.right_middle_brackets) + MainActivity.instance.getString(R.string.color_sharp);
            case 7: // 系统
                return MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_dark_red) + MainActivity.instance.getString(R.string.left_middle_brackets)
                        + MainActivity.instance.getString(R.string.system) + MainActivity.instance.getString(R.string.right_middle_brackets) + MainActivity.instance.getString(R.string.color_sharp);
            default:
                return MainActivity.instance.getString(R.string.empty_string);
        }
    }

    /**
     * 按指定宽度构建富文本
     */
    public final RichText buildLines(int width) {
        String text;
        // Three layouts are used. A whisper sent by the current player names the target. A blocked
        // sender's name uses color_decrease. Everyone else's name is coloured by whether isOnline
        // finds them.
        if (kind == 5 && senderId == GameState.instance.player.tileId) {
            text = channelTag() + MainActivity.instance.getString(R.string.tip_you_talk_to_1) + MainActivity.instance.getString(R.string.color_sharp)
                    + (isOnline(targetId) ? MainActivity.instance.getString(R.string.color_purple) : MainActivity.instance.getString(R.string.color_light_green))
                    + targetName + MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.tip_you_talk_to_2) + MainActivity.instance.getString(R.string.colon_chn) + content;
        } else if (GameState.isBlocked(senderId)) {
            text = channelTag() + MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_decrease)
                    + senderName + MainActivity.instance.getString(R.string.colon_chn) + MainActivity.instance.getString(R.string.color_sharp) + content;
        } else {
            text = channelTag() + MainActivity.instance.getString(R.string.color_sharp)
                    + (isOnline(senderId) ? MainActivity.instance.getString(R.string.color_purple) : MainActivity.instance.getString(R.string.color_light_green))
                    + senderName + MainActivity.instance.getString(R.string.colon_chn) + MainActivity.instance.getString(R.string.color_sharp) + content;
        }
        RichText rich = RichText.newTextWithWidth(text, width);
        // A highlighted message gets a three-colour cycle that the RichText animates.
        if (isHighlighted()) {
            rich.colors = new int[]{-65536, -16711936, -256};
            rich.colorAnimated = true;
        }
        // Link styling has to run after the text has been parsed into elements, because it
        // rewrites those elements in place.
        applyLinks(rich);
        return rich;
    }

    public final boolean isHighlighted() {
        return highlight == 1;
    }

    /**
     * 只含消息内容的富文本
     */
    public final RichText buildContentLines() {
        // Only the content is laid out, with no channel tag or names, in inline mode. That mode is
        // the one that makes applyLinkStyles insert leading spaces and size icons from
        // GameState.sizes.
        RichText rich = RichText.newTextWithWidth(content, Layout.MODE_INLINE);
        if (isHighlighted()) {
            // This highlight palette differs from the one used by buildLines and buildMarkupLines.
            rich.colors = new int[]{-39424, -9858285, -13408564};
            rich.colorAnimated = true;
        }
        applyLinkStyles(rich, labels, linkRanges);
        return rich;
    }

    /**
     * 构建不限宽度的富文本
     */
    public final RichText buildMarkupLines() {
        String text;
        // The branch choice matches buildLines. The own-whisper branch uses literal colour codes
        // and a ": " separator instead of the colon_chn resource.
        if (kind == 5 && senderId == GameState.instance.player.tileId) {
            text = channelTag() + MainActivity.instance.getString(R.string.tip_you_talk_to_1)
                    + (isOnline(targetId) ? "#e53965" : "#00ccee")
                    + targetName + "#" + MainActivity.instance.getString(R.string.tip_you_talk_to_2) + ": " + content;
        } else if (GameState.isBlocked(senderId)) {
            text = channelTag() + MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_decrease)
                    + senderName + MainActivity.instance.getString(R.string.colon_chn) + MainActivity.instance.getString(R.string.color_sharp) + content;
        } else {
            text = channelTag() + MainActivity.instance.getString(R.string.color_sharp)
                    + (isOnline(senderId) ? MainActivity.instance.getString(R.string.color_purple) : MainActivity.instance.getString(R.string.color_light_green))
                    + senderName + MainActivity.instance.getString(R.string.colon_chn) + MainActivity.instance.getString(R.string.color_sharp) + content;
        }
        int markupMode = Layout.defaultStyle;
        // Built with newFixedText instead of a width, so the layout is not wrapped to a
        // caller-supplied width.
        RichText rich = RichText.newFixedText(text);
        if (isHighlighted()) {
            rich.colors = new int[]{-65536, -16711936, -256};
            rich.colorAnimated = true;
        }
        applyLinks(rich);
        return rich;
    }

    /**
     * 构建摘要
     */
    public final String buildSummary() {
        // Produces only the prefix (channel tag and coloured name with separator) and leaves out
        // the content. A blocked sender here is coloured with color_red rather than
        // color_decrease.
        String text;
        if (kind == 5 && senderId == GameState.instance.player.tileId) {
            text = channelTag() + MainActivity.instance.getString(R.string.tip_you_talk_to_1)
                    + (isOnline(targetId) ? "#e53965" : "#00ccee")
                    + targetName + "#" + MainActivity.instance.getString(R.string.tip_you_talk_to_2) + ": ";
        } else if (GameState.isBlocked(senderId)) {
            text = channelTag() + MainActivity.instance.getString(R.string.color_sharp) + MainActivity.instance.getString(R.string.color_red)
                    + senderName + MainActivity.instance.getString(R.string.colon_chn) + MainActivity.instance.getString(R.string.color_sharp);
        } else {
            text = channelTag() + MainActivity.instance.getString(R.string.color_sharp)
                    + (isOnline(senderId) ? MainActivity.instance.getString(R.string.color_purple) : MainActivity.instance.getString(R.string.color_light_green))
                    + senderName + MainActivity.instance.getString(R.string.colon_chn) + MainActivity.instance.getString(R.string.color_sharp);
        }
        return text;
    }

    /**
     * 由附加数据构建动画
     */
    public final Animation buildVoice() {
        // Only messages read from a stream with a non-empty payload can yield an animation. All
        // others return null.
        if (payload == null) {
            return null;
        }
        // The shared faceEffect loader is duplicated, so setting parts on this copy leaves the
        // template unchanged for other messages.
        ImageLoader loader = GameState.faceEffect.duplicate();
        // Parts 4, 3 and 10 each take their id and frame from the payload, and build() must run
        // after all of them are set and before createAnimation.
        loader.setPart(ImageLoader.partId(payload, (byte) 4), ImageLoader.partFrame(payload, (byte) 4), 4);
        loader.setPart(ImageLoader.partId(payload, (byte) 3), ImageLoader.partFrame(payload, (byte) 3), 3);
        loader.setPart(ImageLoader.partId(payload, (byte) 10), ImageLoader.partFrame(payload, (byte) 10), 10);
        loader.build();
        // The second argument tells createAnimation whether this message was sent by the current
        // player.
        return loader.createAnimation(1, senderId == GameState.instance.player.tileId);
    }

    /**
     * 格式化时间(时:分:秒)
     */
    public final String formatTime() {
        StringBuilder sb = new StringBuilder();
        // Hours are read with a 5-bit mask and minutes and seconds with 6-bit masks. Values below
        // 10 are prefixed with the time_zero string. A message that was never stamped formats from
        // timestamp 0.
        sb.append((timestamp >> 12 & 31) < 10 ? MainActivity.instance.getString(R.string.time_zero) + (timestamp >> 12 & 31) : (timestamp >> 12 & 31));
        sb.append(MainActivity.instance.getString(R.string.time_colon));
        sb.append((timestamp >> 6 & 63) < 10 ? MainActivity.instance.getString(R.string.time_zero) + (timestamp >> 6 & 63) : (timestamp >> 6 & 63));
        sb.append(MainActivity.instance.getString(R.string.time_colon));
        sb.append((timestamp & 63) < 10 ? MainActivity.instance.getString(R.string.time_zero) + (timestamp & 63) : (timestamp & 63));
        return sb.toString();
    }

    private void applyLinks(RichText rich) {
        // Both buildLines and buildMarkupLines go through here, so they style links with this
        // message's labels and linkRanges.
        applyLinkStyles(rich, labels, linkRanges);
    }

    public byte[] payload; // 附加数据
    private RichText[] laidOutLines;
    public int index;
    public int order;

    public static Hashtable cache = new Hashtable();

    private static Vector linkList; // 链接列表（共用临时变量）
}
