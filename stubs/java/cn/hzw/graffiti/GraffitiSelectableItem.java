// Stand-in for the graffiti library's selectable item (text or stamp placed on the picture).
// This stand-in draws only hand-written strokes, so no item is ever created or selected.
package cn.hzw.graffiti;

public interface GraffitiSelectableItem {
}
