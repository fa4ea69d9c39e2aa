/*
 * Holds the plugin's shared palette, pixel sizes and Swing borders, grouped into nested singleton
 * objects by UI area. Most colors are JBColor pairs: the first value is used under light themes
 * and the second under dark ones. Some colors are chosen once between two such pairs by forUi,
 * depending on whether the new IntelliJ UI is enabled. Margins holds plain pixel constants that
 * Borders feeds into BorderFactory, so changing a margin changes every border built from it. Each
 * nested object initializes on first access, so derived values such as forUi choices, darker()
 * results and .rgb snapshots are computed once at that moment.
 */
package com.github.cyvotia.style

import com.github.cyvotia.platform.utils.UiVersionUtil
import com.intellij.ui.Gray
import com.intellij.ui.JBColor
import com.intellij.util.ui.JBUI
import java.awt.Color
import javax.swing.BorderFactory
import javax.swing.UIManager
import javax.swing.border.Border

@Suppress("unused", "UndesirableClassUsage")
object Style {

    /**
     * Properties initialize in declaration order the first time Colors is touched, so entries such
     * as SECONDARY_TEXT can read GREY_6 and GREY_9 declared above them; keep dependencies above
     * their users.
     */
    object Colors {
        // Basic colors
        val BLUE: JBColor = JBColor(4814561, 4814561)
        /**
         * Also used as-is for InputArea.UnfocusedBorder and as the old-UI branch of
         * InputArea.References.Border.
         */
        val GREY: JBColor = JBColor(13290708, 5198166)
        /**
         * The numbered greys are read by later entries (GREY_6/GREY_9 for new-UI text, GREY_12,
         * GREY_3, GREY_10 and GREY_5 in InputArea), so editing one also shifts those derived
         * colors.
         */
        val GREY_1: JBColor = JBColor(0, 1974050)
        val GREY_2: JBColor = JBColor(2566190, 2829616)
        val GREY_3: JBColor = JBColor(3684930, 3750720)
        val GREY_4: JBColor = JBColor(4803415, 4408650)
        val GREY_5: JBColor = JBColor(5922155, 5132631)
        val GREY_6: JBColor = JBColor(7106686, 5922147)
        val GREY_7: JBColor = JBColor(8488340, 7304058)
        val GREY_8: JBColor = JBColor(11054525, 8817297)
        val GREY_9: JBColor = JBColor(13225174, 10330280)
        val GREY_10: JBColor = JBColor(13882843, 11843775)
        val GREY_11: JBColor = JBColor(14672357, 13553878)
        val GREY_12: JBColor = JBColor(15461616, 14672357)
        val GREY_13: JBColor = JBColor(16251130, 15790578)
        /**
         * Both slots hold the same int, so this entry does not change between light and dark
         * themes.
         */
        val GREY_14: JBColor = JBColor(16777215, 16777215)
        val YELLOW_1: JBColor = JBColor(10774276, 4010531)
        val YELLOW_2: JBColor = JBColor(12745988, 6180147)
        val YELLOW_6: JBColor = JBColor(16700023, 14069336)
        val YELLOW_9: JBColor = JBColor(16774878, 16244363)
        /**
         * namedColor reads the theme key and falls back to the given JBColor when the current
         * theme does not define it.
         */
        val PRIMARY_TEXT: JBColor =
            JBColor.namedColor("Label.foreground", JBColor(0, 14672357))
        /**
         * The old UI follows the theme's info-foreground key, while the new UI pairs GREY_6 for
         * light with GREY_9 for dark.
         */
        val SECONDARY_TEXT: JBColor =
            forUi(
                oldUIColor = JBColor.namedColor(
                    "Component.infoForeground",
                    JBColor(Gray.x99, Gray.x78)
                ),
                newUIColor = JBColor(GREY_6, GREY_9)
            )
        /**
         * The new-UI branch is the same pair as SECONDARY_TEXT, so disabled and secondary text
         * match under the new UI; only the old-UI branch differs.
         */
        val DISABLED_TEXT: JBColor =
            forUi(
                oldUIColor = JBColor(9211020, 12111845),
                newUIColor = JBColor(GREY_6, GREY_9)
            )
        /**
         * The type is inferred as JBColor; InlineChat.border and ChatSessionPopupSeparatorBorder
         * both read this value.
         */
        val SEPARATOR_COLOR =
            JBColor.namedColor("Component.separatorColor", JBColor(Gray.xCD, Gray.x4D))
        /**
         * The new-UI pair uses one int for both themes, the same int as Waitlist.buttonBackground
         * and RemoteAgentAuth.authorizeButtonBackground.
         */
        val SELECTED_CONVERSATION: JBColor = forUi(
            oldUIColor = JBColor(2520511, 3106250),
            newUIColor = JBColor(3503344, 3503344),
        )
        /**
         * Same value pairs as Message.UserMessageBackground, but a separate instance, so editing
         * one does not update the other.
         */
        val MultiUIGrey3: JBColor = forUi(
            oldUIColor = JBColor(16382715, 4343112),
            newUIColor = JBColor(15461616, 3750720),
        )

        object Message {
            val InlineCode: JBColor = JBColor(10688021, 14137981)

            val UserMessageBackground: JBColor = forUi(
                oldUIColor = JBColor(16382715, 4343112),
                newUIColor = JBColor(15461616, 3750720),
            )
        }

        object InlineChat {
            /**
             * Same value pairs as InputArea.Background; the two must be edited together to stay
             * equal.
             */
            val background = forUi(
                oldUIColor = JBColor(16382715, 3948353),
                newUIColor = JBColor(16382715, 2829616),
            )
            /**
             * SEPARATOR_COLOR.darker() is evaluated once, when InlineChat is first accessed, and
             * fills the light slot; the dark slot keeps SEPARATOR_COLOR itself.
             */
            val border = JBColor(SEPARATOR_COLOR.darker(), SEPARATOR_COLOR)
        }

        /**
         * To align with default notification UI
         * */
        object Notification {
            /**
             * These four values are copied from JBUI.CurrentTheme.Banner once, when Notification
             * initializes, and are held as plain Color references.
             */
            val WarningBackground: Color = JBUI.CurrentTheme.Banner.WARNING_BACKGROUND
            val WarningBorder: Color = JBUI.CurrentTheme.Banner.WARNING_BORDER_COLOR

            val InfoBackground: Color = JBUI.CurrentTheme.Banner.INFO_BACKGROUND
            val InfoBorder: Color = JBUI.CurrentTheme.Banner.INFO_BORDER_COLOR
        }

        /**
         * The dark slot is flattened to an int from JBColor.background().darker() at
         * initialization. This is the default color of messageBorder and is also drawn by
         * ToolBarBorder and ChatMessageScrollPaneBorder.
         */
        val Separators = JBColor(13882843, JBColor.background().darker().rgb)

        object CodeBlock {
            object ControlPanel {
                val BackGround: JBColor = forUi(
                    oldUIColor = JBColor(15461355, 4475469),
                    newUIColor = JBColor(16382715, 2566190),
                )
            }

            // The dark slot is a fixed int taken from JBColor.GRAY.darker() at initialization.
            // Three code-block borders in Borders draw with this color.
            val Border = JBColor(13882843, JBColor.GRAY.darker().rgb)
        }

        object InputArea {
            /**
             * This is the same instance as BLUE, so it looks identical in both themes.
             */
            val FocusedBorder: JBColor = BLUE
            val UnfocusedBorder = GREY
            /**
             * The new-UI branch flattens GREY_12.rgb, resolved under whichever theme is active at
             * initialization, and GREY_3.darkVariant.rgb, which is always GREY_3's dark value,
             * into fixed ints.
             */
            val ToolBarBackground: JBColor = forUi(
                oldUIColor = JBColor(15461355, 4409162),
                newUIColor = JBColor(GREY_12.rgb, GREY_3.darkVariant.rgb)
            )
            /**
             * Same value pairs as InlineChat.background.
             */
            val Background: JBColor = forUi(
                oldUIColor = JBColor(16382715, 3948353),
                newUIColor = JBColor(16382715, 2829616),
            )

            object References {
                // The new-UI branch builds the same pair of ints as ToolBarBackground's new-UI
                // branch.
                val Background: JBColor = forUi(
                    oldUIColor = JBColor(16382715, 4343112),
                    newUIColor = JBColor(GREY_12.rgb, GREY_3.darkVariant.rgb)
                )
                val Border: JBColor = forUi(
                    oldUIColor = GREY,
                    newUIColor = JBColor(GREY_10.rgb, GREY_5.darkVariant.rgb)
                )
            }
        }

        object PromptTemplates {
            val Selection: JBColor = BLUE
            /**
             * Declared as plain Color, so callers see no JBColor type here even though the value
             * comes from JBColor.
             */
            val HoveredSelection: Color = JBColor.WHITE
        }

        val FollowUp = JBColor(3235773, 7052282)

        object Waitlist {
            val text = JBColor(2369839, 16777215)
            val buttonForeground = JBColor(16777215, 16777215)
            val buttonBackground = JBColor(3503344, 3503344)
        }

        object RemoteAgentAuth {
            val background = forUi(
                oldUIColor = JBColor(16777215, 2829099),
                newUIColor = JBColor(16777215, 1974050)
            )
            val border = JBColor(15461355, 4475469)
            /**
             * This is a plain AWT Color rather than a JBColor, so it does not switch with the
             * theme.
             */
            val authorizeButtonBackground = Color(3503344)
        }
    }

    object Icons {
        /**
         * Pixel sizes; large is exactly twice small.
         */
        object Size {
            const val small = 24
            const val large = 48
        }
    }

    /**
     * These are const ints, inlined at compile time into every use, that Borders passes to
     * BorderFactory as inset widths in pixels.
     */
    object Margins {
        object Avatar {
            const val horizontal = 6
        }

        object Message {
            const val horizontal = 12
            /**
             * top feeds MessageHeaderBorder, NotificationBelowContentBorder and TopMessageBorder;
             * bottom is the default bottom padding of messageBorder.
             */
            const val top = 16
            const val bottom = 20

            /**
             * Used as the bottom inset of MessageHeaderBorder.
             */
            @Suppress("SpellCheckingInspection")
            const val header = 12
        }

        object OnboardingPage {
            const val top = 16
            const val horizontal = 32
        }

        object OnboardingTitle {
            /**
             * Consumed as the bottom inset of OnboardingPageBorder; the title border itself uses a
             * literal 7 instead.
             */
            const val bottom = 8
        }

        object CodeBlock {
            const val vertical = 16
            const val horizontal = 6
        }

        object ToolBar {
            const val horizontal = 9
            const val vertical = 7
        }

        object ChatInputPanelBorder {
            const val horizontal = 12
            const val vertical = 12
        }
        object InputArea {
            const val horizontal = 11
            const val verticalTop = 11
            const val verticalBottom = 12
        }

        object InputControlPanel {
            const val horizontal = 9
            const val vertical = 5
        }

        object FollowUp {
            const val horizontal = 12
            const val vertical = 16
        }

        object CodeBlockControlPanel {
            const val horizontal = 5
            const val vertical = 5
        }
    }

    /**
     * Every BorderFactory call takes insets in the order top, left, bottom, right. Matte borders
     * paint those insets in their color, and compound borders put the first border outside the
     * second. Each val is one instance shared by every component that uses it.
     */
    object Borders {
        /**
         * A 1-pixel line on all four sides.
         */
        val CodeBlockOuterBorder: Border =
            BorderFactory.createLineBorder(Colors.CodeBlock.Border, 1)

        /**
         * This border has no bottom edge and CodeBlockOuterBorderNoTop has no top edge, so
         * stacking them gives one continuous outline with no line between the two parts.
         */
        val CodeBlockDiffBannerBorder: Border =
            BorderFactory.createMatteBorder(1, 1, 0, 1, Colors.CodeBlock.Border)

        val CodeBlockOuterBorderNoTop: Border =
            BorderFactory.createMatteBorder(0, 1, 1, 1, Colors.CodeBlock.Border)

        /**
         * Only bottom and side padding (16 and 6); the Last variant mirrors this with top and side
         * padding only.
         */
        val CodeBlockOuterBorderFirst =
            BorderFactory.createEmptyBorder(0, Margins.CodeBlock.horizontal, Margins.CodeBlock.vertical, Margins.CodeBlock.horizontal)

        val CodeBlockOuterBorderLast =
            BorderFactory.createEmptyBorder(Margins.CodeBlock.vertical, Margins.CodeBlock.horizontal, 0, Margins.CodeBlock.horizontal)

        val CodeBlockOuterBorderNoVerticals =
            BorderFactory.createEmptyBorder(0, Margins.CodeBlock.horizontal, 0, Margins.CodeBlock.horizontal)

        /**
         * Only top and right padding, 5 pixels each.
         */
        val CodeBlockControlPanelBorder: Border =
            BorderFactory.createEmptyBorder(Margins.CodeBlockControlPanel.vertical, 0, 0, Margins.CodeBlockControlPanel.horizontal)

        val DefaultHorizontalBorder =
            BorderFactory.createEmptyBorder(0, Margins.Message.horizontal, 0, Margins.Message.horizontal)

        /**
         * A literal 4-pixel top, unlike NotificationBelowContentBorder, which uses Message.top
         * (16).
         */
        val NotificationBelowEmptyMessageBorder =
            BorderFactory.createEmptyBorder(4, Margins.Message.horizontal, 0, Margins.Message.horizontal)

        val NotificationBelowContentBorder =
            BorderFactory.createEmptyBorder(Margins.Message.top, Margins.Message.horizontal, 0, Margins.Message.horizontal)

        val OnboardingPageBorder =
            BorderFactory.createEmptyBorder(
                0,
                Margins.OnboardingPage.horizontal,
                Margins.OnboardingTitle.bottom,
                Margins.OnboardingPage.horizontal,
            )

        val OnboardingTitle = BorderFactory.createEmptyBorder(Margins.OnboardingPage.top, 0, 7, 0)

        val MessageHeaderBorder: Border =
            BorderFactory.createEmptyBorder(Margins.Message.top, Margins.Message.horizontal, Margins.Message.header, Margins.Message.horizontal)

        /**
         * A new compound border is built on each call. With the defaults, it paints a 1-pixel top
         * line in Separators and adds 20 pixels below, giving insets of (1, 0, 20, 0).
         */
        fun messageBorder(color: JBColor = Colors.Separators, bottom: Int = Margins.Message.bottom): Border =
            BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, color),
                BorderFactory.createEmptyBorder(0, 0, bottom, 0)
            )

        val TopMessageBorder = BorderFactory.createEmptyBorder(0, 0, Margins.Message.top, 0)

        val UserNameBorder = BorderFactory.createEmptyBorder(0, Margins.Avatar.horizontal, 0, 0)

        /**
         * The total insets are 1+7=8 on top and bottom and 9 on each side, with separator lines
         * only on the top and bottom.
         */
        val ToolBarBorder: Border =
            BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 1, 0, Colors.Separators),
                BorderFactory.createEmptyBorder(
                    Margins.ToolBar.vertical,
                    Margins.ToolBar.horizontal,
                    Margins.ToolBar.vertical,
                    Margins.ToolBar.horizontal
                )
            )

        val ToolBarActionButtonPanelBorder = BorderFactory.createEmptyBorder(0, Margins.Avatar.horizontal, 0, 0)

        val ChatMessageScrollPaneBorder: Border = BorderFactory.createMatteBorder(0, 0, 1, 0, Colors.Separators)

        val ActionButtonBorderRight: Border =
            BorderFactory.createEmptyBorder(0, 0, 0, 4)

        val ActionButtonBorderLeft: Border =
            BorderFactory.createEmptyBorder(0, 4, 0, 0)

        val ChatInputPanelOutsideBorder: Border =
            BorderFactory.createEmptyBorder(
                Margins.ChatInputPanelBorder.vertical,
                Margins.ChatInputPanelBorder.horizontal,
                Margins.ChatInputPanelBorder.vertical,
                Margins.ChatInputPanelBorder.horizontal,
            )

        val ChatInputTextAreaInternalBorder: Border =
            BorderFactory.createEmptyBorder(
                Margins.InputArea.verticalTop,
                Margins.InputArea.horizontal,
                Margins.InputArea.verticalBottom,
                Margins.InputArea.horizontal
            )

        val ChatInputControlPanelBorder: Border =
            BorderFactory.createEmptyBorder(
                Margins.InputControlPanel.vertical,
                Margins.InputControlPanel.horizontal,
                Margins.InputControlPanel.vertical,
                Margins.InputControlPanel.horizontal
            )

        /**
         * The negative top value lowers the inset sum, so content starts 4 pixels higher and the
         * preferred height is 4 pixels smaller than with a zero top.
         */
        val ReferencesPanelBorder: Border = BorderFactory.createEmptyBorder(-4, 8, 8, 8)

        val FollowUpBorder: Border = BorderFactory.createEmptyBorder(
            Margins.FollowUp.vertical,
            Margins.FollowUp.horizontal,
            5,
            Margins.FollowUp.horizontal,
        )

        /**
         * The total insets are 13 on top and bottom (1-pixel line plus 12) and 12 on each side.
         */
        val InfoPanelBorder: Border = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(
                1, 0, 1, 0,
                JBUI.CurrentTheme.Banner.INFO_BORDER_COLOR
            ),
            BorderFactory.createEmptyBorder(12, 12, 12, 12)
        )

        val ReferencesCollapsiblePanelBorder =
            BorderFactory.createEmptyBorder(16, 12, 4, 12)

        val StepsCollapsiblePanelBorder =
            BorderFactory.createEmptyBorder(4, 12, 12, 12)

        /**
         * A new instance is built on each call; the total insets are 5 top and bottom and 6 left
         * and right.
         */
        fun bannerTopPanelBorder(color: Color): Border {
            return BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(color),
                BorderFactory.createEmptyBorder(4, 5, 4, 5)
            )
        }

        /**
         * There is no top line, so placed directly under a bannerTopPanelBorder panel of the same
         * color, the edge between them is drawn once. The total insets are 7 top, 8 sides and 11
         * bottom.
         */
        fun bannerDetailPanelBorder(color: Color): Border{
            return BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 1, 1, 1, color),
                BorderFactory.createEmptyBorder(7, 7, 10, 7)
            )
        }

        val BannerInformationPanelBorder = BorderFactory.createEmptyBorder(2,4, 2, 4)
        val BannerDetailItemBorder = BorderFactory.createEmptyBorder(0,0,8,0)
        val BannerDetailItemIconBorder = BorderFactory.createEmptyBorder(2,5,0,2)
        val BannerDetailItemTitleBorder = BorderFactory.createEmptyBorder(0,6,0,0)
        val BannerDetailItemDescriptionBorder = BorderFactory.createEmptyBorder(5,6,0,0)

        val ChatSessionPopupBorder = BorderFactory.createEmptyBorder(8, 0, 8, 7)

        /**
         * The matte part fills a 1-pixel top strip and a 7-pixel left strip with SEPARATOR_COLOR,
         * so the total left inset is 7+7=14 and the top inset is 1+4=5.
         */
        val ChatSessionPopupSeparatorBorder: Border = BorderFactory.createCompoundBorder(
            BorderFactory.createMatteBorder(1, 7, 0, 0, Colors.SEPARATOR_COLOR),
            BorderFactory.createEmptyBorder(4, 7, 0, 0)
        )

        val RecentConversationsPanelBorder = BorderFactory.createEmptyBorder(4, 0, 4, 0)

        val RecentConversationsPanelTitleBorder = BorderFactory.createEmptyBorder(0, 12, 4, 12)

        val ChatSessionOptionIconBorder = BorderFactory.createEmptyBorder(0, 12, 0, 6)

        val ChatSessionOptionSecondaryTextBorder = BorderFactory.createEmptyBorder(0, 6, 0, 0)
        val ChatSessionOptionBorder = BorderFactory.createEmptyBorder(4,0,4,4)

        val AllConversationComponentBorder = BorderFactory.createEmptyBorder(8, 0, 8, 7)

        /**
         * Like ReferencesPanelBorder, the negative top pulls the content up, here by 7 pixels.
         */
        val AuthConfirmationButtonGroupBorder = BorderFactory.createEmptyBorder(-7, 0 ,5, 0)
        val AuthConfirmationTitleBorder = BorderFactory.createEmptyBorder(12, 16,12, 16)
        val AuthConfirmationMessageBorder = BorderFactory.createEmptyBorder(0, 16,12, 16)

        val WorkingSetPathBorder: Border = BorderFactory.createEmptyBorder(1, 2, 1, 2)
        val WorkingSetStatusDotBorder: Border = BorderFactory.createEmptyBorder(0, 2, 0, 0)

        object List {
            val Border = BorderFactory.createEmptyBorder(0, 5, 0, 5)

            object Cell {
                val NoFocusBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1)

                // Read from the look-and-feel defaults once, when Cell is first accessed, so a
                // later look-and-feel change is not picked up.
                @Suppress("DEPRECATION")
                val FocusBorder: Border = UIManager.getBorder("List.focusCellHighlightBorder")

                // Declared nullable, so a look and feel without this key leaves null and callers
                // must handle it.
                @Suppress("DEPRECATION")
                val FocusSelectedBorder: Border? = UIManager.getBorder("List.focusSelectedCellHighlightBorder")
            }
        }
    }

    /**
     * Both candidates are built before the check, and the result is fixed for the property that
     * called it. Toggling the new UI later does not change values that are already initialized.
     */
    private fun forUi(oldUIColor: JBColor, newUIColor: JBColor): JBColor = if (UiVersionUtil.isNewUIEnabled()) newUIColor else oldUIColor
}
