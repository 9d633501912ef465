// Stand-in for Minecraft 1.21.1's EditBox: a one-line text field with cursor, selection, max length, filter, hint and a responder fired on every value change (setValue included); typing through keyPressed/charTyped while focused.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    public static final int DEFAULT_TEXT_COLOR = 0xE0E0E0;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean canLoseFocus = true;
    private boolean isEditable = true;
    private int displayPos;
    private int cursorPos;
    private int highlightPos;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int textColorUneditable = 0x707070;
    @Nullable
    private String suggestion;
    @Nullable
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;
    @Nullable
    private Component hint;

    public EditBox(Font font, int width, int height, Component message) { this(font, 0, 0, width, height, message); }

    public EditBox(Font font, int x, int y, int width, int height, Component message) { this(font, x, y, width, height, null, message); }

    public EditBox(Font font, int x, int y, int width, int height, @Nullable EditBox previous, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        if (previous != null) setValue(previous.getValue());
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setFilter(Predicate<String> filter) { this.filter = filter; }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        setHighlightPos(cursorPos);
        onValueChange(value);
    }

    public String getValue() { return value; }

    public String getHighlighted() {
        int a = Math.min(cursorPos, highlightPos), b = Math.max(cursorPos, highlightPos);
        return value.substring(a, b);
    }

    private static String filterText(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) if (isAllowedChatCharacter(c)) sb.append(c);
        return sb.toString();
    }

    private static boolean isAllowedChatCharacter(char c) { return c != '\u00a7' && c >= ' ' && c != 127; }

    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        if (room <= 0) return;
        String s = filterText(text);
        if (room < s.length()) {
            if (Character.isHighSurrogate(s.charAt(room - 1))) room--;
            s = s.substring(0, room);
        }
        String next = new StringBuilder(value).replace(start, end, s).toString();
        if (filter.test(next)) {
            value = next;
            setCursorPosition(start + s.length());
            setHighlightPos(cursorPos);
            onValueChange(value);
        }
    }

    private void onValueChange(String newValue) {
        if (responder != null) responder.accept(newValue);
    }

    private void deleteText(int count) {
        if (Screen.hasControlDown()) deleteWords(count);
        else deleteChars(count);
    }

    public void deleteWords(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) insertText("");
        else deleteCharsToPos(getWordPosition(count));
    }

    public void deleteChars(int count) { deleteCharsToPos(getCursorPos(count)); }

    public void deleteCharsToPos(int pos) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int a = Math.min(pos, cursorPos), b = Math.max(pos, cursorPos);
        if (a == b) return;
        String next = new StringBuilder(value).delete(a, b).toString();
        if (filter.test(next)) {
            value = next;
            moveCursorTo(a, false);
            onValueChange(value);
        }
    }

    public int getWordPosition(int count) { return getWordPosition(count, cursorPos); }

    private int getWordPosition(int count, int from) {
        int pos = from;
        boolean back = count < 0;
        for (int i = 0; i < Math.abs(count); i++) {
            if (!back) {
                int len = value.length();
                pos = value.indexOf(' ', pos);
                if (pos == -1) pos = len;
                else while (pos < len && value.charAt(pos) == ' ') pos++;
            } else {
                while (pos > 0 && value.charAt(pos - 1) == ' ') pos--;
                while (pos > 0 && value.charAt(pos - 1) != ' ') pos--;
            }
        }
        return pos;
    }

    public void moveCursor(int delta, boolean extendSelection) { moveCursorTo(getCursorPos(delta), extendSelection); }

    private int getCursorPos(int delta) {
        int pos = cursorPos;
        for (int i = 0; i < Math.abs(delta); i++) {
            if (delta > 0 && pos < value.length()) pos += Character.isHighSurrogate(value.charAt(pos)) && pos + 1 < value.length() ? 2 : 1;
            else if (delta < 0 && pos > 0) pos -= pos > 1 && Character.isLowSurrogate(value.charAt(pos - 1)) ? 2 : 1;
        }
        return pos;
    }

    public void moveCursorTo(int pos, boolean extendSelection) {
        setCursorPosition(pos);
        if (!extendSelection) setHighlightPos(cursorPos);
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.max(0, Math.min(pos, value.length()));
        scrollTo(cursorPos);
    }

    public void moveCursorToStart(boolean extendSelection) { moveCursorTo(0, extendSelection); }

    public void moveCursorToEnd(boolean extendSelection) { moveCursorTo(value.length(), extendSelection); }

    public int getCursorPosition() { return cursorPos; }

    public void setHighlightPos(int pos) {
        highlightPos = Math.max(0, Math.min(pos, value.length()));
        scrollTo(highlightPos);
    }

    /** Keeps the cursor (or highlight end) inside the shown part of the text. */
    private void scrollTo(int pos) {
        int inner = getInnerWidth();
        displayPos = Math.min(displayPos, value.length());
        if (pos < displayPos) {
            displayPos = pos;
        } else {
            String shown = font.plainSubstrByWidth(value.substring(displayPos), inner);
            if (pos > displayPos + shown.length()) {
                displayPos = pos - font.plainSubstrByWidth(value.substring(0, pos), inner, true).length();
            }
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean ctrl = Screen.hasControlDown() && !Screen.hasShiftDown() && !Screen.hasAltDown();
        if (ctrl && keyCode == 65) { // select all
            moveCursorToEnd(false);
            setHighlightPos(0);
            return true;
        }
        if (ctrl && keyCode == 67) { // copy
            Minecraft.getInstance().keyboardHandler.setClipboard(getHighlighted());
            return true;
        }
        if (ctrl && keyCode == 86) { // paste
            if (isEditable) insertText(Minecraft.getInstance().keyboardHandler.getClipboard());
            return true;
        }
        if (ctrl && keyCode == 88) { // cut
            Minecraft.getInstance().keyboardHandler.setClipboard(getHighlighted());
            if (isEditable) insertText("");
            return true;
        }
        switch (keyCode) {
            case 259 -> { if (isEditable) deleteText(-1); return true; }  // backspace
            case 261 -> { if (isEditable) deleteText(1); return true; }   // delete
            case 262 -> {                                                  // right
                if (Screen.hasControlDown()) moveCursorTo(getWordPosition(1), Screen.hasShiftDown());
                else moveCursor(1, Screen.hasShiftDown());
                return true;
            }
            case 263 -> {                                                  // left
                if (Screen.hasControlDown()) moveCursorTo(getWordPosition(-1), Screen.hasShiftDown());
                else moveCursor(-1, Screen.hasShiftDown());
                return true;
            }
            case 268 -> { moveCursorToStart(Screen.hasShiftDown()); return true; } // home
            case 269 -> { moveCursorToEnd(Screen.hasShiftDown()); return true; }   // end
            default -> { return false; }
        }
    }

    public boolean canConsumeInput() { return isVisible() && isFocused() && isEditable(); }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) return false;
        if (isAllowedChatCharacter(codePoint)) {
            if (isEditable) insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int rel = (int) Math.floor(mouseX) - getX();
        if (bordered) rel -= 4;
        String shown = font.plainSubstrByWidth(value.substring(displayPos), getInnerWidth());
        moveCursorTo(font.plainSubstrByWidth(shown, rel).length() + displayPos, Screen.hasShiftDown());
    }

    @Override
    public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!isVisible()) return;
        // Minecraft draws the border from sprites and also draws the blinking cursor and the
        // selection highlight; this stub fills plain rectangles and draws neither cursor nor
        // highlight.
        if (bordered) {
            graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        }
        int x = bordered ? getX() + 4 : getX();
        int y = bordered ? getY() + (height - 8) / 2 : getY();
        String shown = font.plainSubstrByWidth(value.substring(Math.min(displayPos, value.length())), getInnerWidth());
        if (!shown.isEmpty()) graphics.drawString(font, shown, x, y, isEditable ? textColor : textColorUneditable);
        if (hint != null && shown.isEmpty() && !isFocused()) graphics.drawString(font, hint, x, y, textColor);
        if (suggestion != null && shown.length() == value.length()) graphics.drawString(font, suggestion, x + font.width(shown), y, 0xFF808080);
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    protected int getMaxLength() { return maxLength; }

    public boolean isBordered() { return bordered; }

    public void setBordered(boolean bordered) { this.bordered = bordered; }

    public void setTextColor(int color) { textColor = color; }

    public void setTextColorUneditable(int color) { textColorUneditable = color; }

    @Override
    public void setFocused(boolean focused) {
        if (canLoseFocus || focused) super.setFocused(focused);
    }

    private boolean isEditable() { return isEditable; }

    public void setEditable(boolean editable) { isEditable = editable; }

    public int getInnerWidth() { return bordered ? width - 8 : width; }

    public void setCanLoseFocus(boolean canLoseFocus) { this.canLoseFocus = canLoseFocus; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public void setSuggestion(@Nullable String suggestion) { this.suggestion = suggestion; }

    public int getScreenX(int charIndex) {
        return charIndex > value.length() ? getX() : getX() + font.width(value.substring(0, charIndex));
    }

    public void setHint(Component hint) { this.hint = hint; }

    @Nullable
    public Component getHint() { return hint; }
}
