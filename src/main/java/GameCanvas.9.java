import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class GameCanvas extends Canvas {
   // #region 字段声明
   private static Font font;
   public static int screenWidth;
   static byte currentState;
   static byte prevState;
   static int pageIndex2;
   public static int screenHeight;
   static byte fadeCounter;
   static GameEngine gameState;
   static GameCanvas instance;
   Menu menu;
   static BufferedAudio audio;
   private byte returnState;
   static boolean waitForText;
   private static boolean textShown;
   private static byte subState;
   private static int textOffset;
   private static int charIndex;
   private static boolean hasUsedItem;
   private String[] menuTitles = {"篮球高手-大灌篮", "台球高手-花式竞标赛", "拳王2009-南拳北腿"};
   private boolean acceptRequested;
   static byte messageDelay;
   static int currentItemIndex;
   static String[] options;
   static boolean cancelAllowed;
   private int pageCount;
   private byte subMenuCursor;
   private byte menuCursor;
   private boolean listFocused;
   static short tick;
   static byte itemCount;
   byte cursor2;
   static byte[][] grid;
   public static final String[][] textTable;
   private byte selectedIndex2;
   private byte scrollOffset;
   static byte tab;
   private byte cursor = -2;
   private short healthBonus;
   private byte attackBonus;
   private byte category;
   private byte itemTotal = 32;
   private byte backPageSelect;
   private byte itemListSelect;
   boolean paused;
   private byte pubSelect;
   private byte menuSelect;
   private byte skillCount;
   private int animFrame;
   private byte menuLimit = 1;
   private boolean isBattle;
   private boolean passiveRaised;
   private boolean isReader;
   private byte balanceMenuCount;
   private byte balanceMenuSelect;
   private byte shopCount;
   private byte shopSelect;
   private byte[][] partyList = {{1, 2, 3, 4, 5, 6}, {8, 9, 10, 11, 12, 13}, {15, 16, 17, 18, 19, 20}, {0, 1, 2, 3, 4, 5},
         {6, 7, 8, 9, 10, 11}, {12, 13, 14, 15, 16, 17}};
   boolean continuing;
   private byte speed = 4;
   private boolean canPrev;
   private boolean canNext;
   private byte dialogLevel;
   boolean confirmBuy;
   byte[][] shopItems;
   private byte[][] materialSlots;
   private byte[][] shopEquips;
   private byte selectedIndex3;
   private byte craftSelect;
   private byte[][] slots = {{-1, -1}, {-1, -1}, {-1, -1}};
   private byte craftCode;
   private byte attrLevel;
   private byte attrType;
   private byte attrIndex;
   private boolean questDone;
   private boolean bossDefeated;
   private boolean musicOn;
   static int frameDelay;
   byte pageIndex = 1;
   private static byte animFrame2;
   public static String[] lines;
   public static boolean inputLocked;
   static boolean isCursorVisible;
   static boolean repaintNeeded;
   String[] texts;
   private byte craftItem;
   private byte[][] candidates;
   private static boolean confirmHeld;
   public static boolean confirmPressed;
   static byte[][] equipSlots;
   static byte[][] skillSlots;
   static byte[][] equipSlots2;
   private byte lastState;
   private static byte optionCount;
   private boolean inputEnabled = true;
   private int frameIndex;
   private int entryId;
   private boolean craftDone;
   // #endregion

   // #region 页面按键处理函数
   public final void keyPressed(int key) {
      // 提示消息或过渡效果进行中时不响应按键
      if (messageDelay <= 0 && fadeCounter <= 0 && !inputLocked) {
         if (key == -5 || key == 53 || key == -6) {
            confirmPressed = true;
         }
         // 第一次按键只用于唤醒输入
         if (!inputEnabled) {
            inputEnabled = true;
            animFrame2 = 14;
            return;
         }
         confirmHeld = true;
         dispatch: switch (currentState) {
         case -52:
            switch (key) {
            case -7:
               changeState((byte) 2);
               break;
            case -6:
            case -5:
            case 53:
               GameMIDlet.instance.exitApp();
               break dispatch;
            default:
               break;
            }
            return;
         case -51:
            switch (key) {
            case -6:
            case -5:
            case 53:
               GameMIDlet.instance.exitApp();
            case -7:
               GameMIDlet.quit();
               break;
            default:
               break;
            }
            return;
         case -50:
            switch (key) {
            case -7:
               changeState((byte) -51);
               break;
            case -6:
            case -5:
            case 53:
               changeState(prevState);
               break dispatch;
            default:
               break;
            }
            return;
         case -5:
            Splash.handleKey(key);
            return;
         case -4:
            changeState((byte) -3);
            Events.fire(228);
            return;
         case -3:
            changeState((byte) -2);
            return;
         case -2:
            switch (key) {
            case -7:
               BufferedAudio.setVolume(0);
               BufferedAudio.volume = 0;
               BufferedAudio.play(0, -1);
               changeState((byte) -1);
               break;
            case -6:
            case -5:
            case 53:
               BufferedAudio.play(0, -1);
               changeState((byte) -1);
               break dispatch;
            default:
               break;
            }
            return;
         case 0:
            switch (key) {
            case -6:
               changeState((byte) 2);
               break;
            default:
               break;
            }
            return;
         case 2:
            switch (key) {
            case -6:
            case -5:
            case 53:
               switch (this.frameIndex) {
               case 0:
                  loadRecords();
                  break;
               case 1:
                  gameState.resetGameState();
                  changeState((byte) 1);
                  GameEngine.saveRequested = true;
                  break;
               case 2:
                  changeState((byte) 66);
                  break;
               case 3:
                  changeState((byte) 5);
                  break;
               case 4:
                  changeState((byte) 6);
                  break;
               case 5:
                  GameMIDlet.instance.exitApp();
                  break;
               case 6:
                  changeState((byte) -50);
                  return;
               default:
                  return;
               }
               break dispatch;
            case -4:
            case 54:
               this.frameIndex = this.frameIndex == 6 ? 0 : this.frameIndex + 1;
               break dispatch;
            case -3:
            case 52:
               this.frameIndex = this.frameIndex == 0 ? 6 : this.frameIndex - 1;
               break dispatch;
            default:
               break;
            }
            return;
         case 3:
            switch (key) {
            case -7:
               this.speed = 4;
               changeState((byte) 29);
               break dispatch;
            case -6:
            case -5:
            case 53:
               switch (this.speed) {
               case 0:
                  changeState((byte) 12);
                  this.continuing = true;
                  break;
               case 1:
                  loadRecords();
                  this.cursor2 = 0;
                  this.speed = 4;
                  break;
               case 2:
                  changeState((byte) 4);
                  break;
               case 3:
                  changeState((byte) 70);
                  return;
               default:
                  return;
               }
               break dispatch;
            case -2:
            case 56:
               this.speed = (byte) (this.speed == 3 ? 0 : this.speed + 1);
               break dispatch;
            case -1:
            case 50:
               this.speed = (byte) (this.speed == 0 ? 3 : this.speed - 1);
               break dispatch;
            default:
               break;
            }
            return;
         case 4:
            switch (key) {
            case -11:
            case -7:
               changeState(prevState);
               break;
            case -4:
            case 54:
               BufferedAudio.setVolume(
                     BufferedAudio.volume = (byte) ((BufferedAudio.volume == 100) ? 100 : (BufferedAudio.volume + 20)));
               canNext = true;
               break dispatch;
            case -3:
            case 52:
               BufferedAudio.setVolume(
                     BufferedAudio.volume = (byte) ((BufferedAudio.volume == 0) ? 0 : (BufferedAudio.volume - 20)));
               canPrev = true;
               break dispatch;
            default:
               break;
            }
            return;
         case 5:
         case 6:
            switch (key) {
            case -7:
               changeState(prevState);
               break;
            case -4:
            case 54:
               if (pageIndex2 < pageCount - 1) {
                  pageIndex2++;
                  break dispatch;
               }
               break;
            case -3:
            case 52:
               if (pageIndex2 > 0) {
                  pageIndex2--;
                  break dispatch;
               }
               break;
            default:
               break;
            }
            return;
         case 7:
            GameEngine.handleKey(key);
            if (SceneLoader.ready && GameEngine.npcs[GameEngine.currentPlayerIndex].atHome) {
               switch (key) {
               case -6:
                  changeState((byte) 28);
                  returnState = 29;
                  GameEngine.syncBagLists();
                  break;
               case 48:
                  if (SceneLoader.buffer[15] == 1) {
                     System.out.println("engine.map.mapID = " + GameEngine.map.mapID);
                     System.out.println("GameEngine.isFirst = " + GameEngine.isFirst);
                     if (Menu.hasFlag(3) && (GameEngine.map.mapID != 11 || GameEngine.isFirst != 1)) {
                        break;
                     }
                     if (GameEngine.map.mapID != 43 && GameEngine.map.mapID != 44
                           && GameEngine.map.mapID != 45 && GameEngine.map.mapID != 46) {
                        if (GameEngine.npcs[0].action == -1) {
                           if (GameEngine.isInBattle) {
                              GameEngine.npcs[0].setType(0);
                              GameEngine.endBattleForHero();
                              GameEngine.isInBattle = false;
                              break dispatch;
                           }
                           GameEngine.npcs[0].setType(3);
                           GameEngine.startBattleForHero();
                           GameEngine.isInBattle = true;
                           break dispatch;
                        }
                        break;
                     }
                     showMessage(new String[]{"此处无法使用魔之根源"});
                     break dispatch;
                  }
                  break;
               case 57:
                  break dispatch;
               default:
                  break;
               }
               return;
            }
            break;
         case 8:
            changeState((byte) 18);
            return;
         case 9:
            switch (key) {
            case -7:
               currentState = lastState;
               BufferedAudio.resume();
               break;
            default:
               break;
            }
            break;
         case 10:
         case 21:
            switch (key) {
            case -5:
            case 53:
               if (!waitForText) {
                  hasUsedItem = true;
                  break dispatch;
               }
               if (textShown) {
                  hasUsedItem = true;
               }
               break;
            default:
               break;
            }
            return;
         case 11:
            switch (key) {
            case -7:
               if (cancelAllowed) {
                  changeState((byte) 7);
                  currentItemIndex = -1;
               }
               break;
            case -6:
            case -5:
            case 53:
               changeState((byte) 7);
               break dispatch;
            case -2:
            case 56:
               currentItemIndex = Math.min(currentItemIndex + 1, options.length - 1);
               break dispatch;
            case -1:
            case 50:
               currentItemIndex = Math.max(currentItemIndex - 1, 0);
               break dispatch;
            default:
               break;
            }
            return;
         case 17:
            switch (key) {
            case -7:
               changeState((byte) 2);
               pageIndex2 = 5;
               break;
            case -6:
               acceptRequested = true;
               break dispatch;
            default:
               break;
            }
            return;
         case 19:
            gameState.uiManager.handleInput(key);
            return;
         case 24:
            switch (key) {
            case -7:
               changeState((byte) 14);
               break;
            case -6:
               if (GameEngine.gold >= 12000) {
                  showMessage(new String[]{"消耗12000金复活", "请尽快保存游戏！"});
                  GameEngine.gold -= 12000;
                  for (int i = 0; i < gameState.uiManager.members.length; i++) {
                     gameState.uiManager.members[i].hp = gameState.uiManager.members[i].maxHp;
                     gameState.uiManager.members[i].setStatus((byte) 0);
                  }
                  changeState((byte) 19);
                  break dispatch;
               }
               showMessage(new String[]{"钱不够了"});
               break dispatch;
            default:
               break;
            }
            return;
         case 25:
            switch (key) {
            case -6:
               changeState((byte) 7);
               break;
            case -2:
            case 56:
               pageIndex2--;
               break dispatch;
            case -1:
            case 50:
               pageIndex2++;
               break dispatch;
            default:
               break;
            }
            return;
         case 26:
            if (isCursorVisible) {
               if (charIndex >= lines.length && animFrame2 < 10 && animFrame2 >= 6) {
                  animFrame2 = 10;
                  return;
               }
               break;
            }
            if (animFrame2 == 4) {
               animFrame2 = 10;
               return;
            }
            break;
         case 29:
            switch (key) {
            case -7:
               changeState((byte) 61);
               returnState = 7;
               this.cursor2 = 0;
               break;
            case -6:
            case -5:
            case -2:
            case 53:
               switch (this.cursor2) {
               case 0:
                  break;
               case 1:
                  changeState((byte) 32);
                  this.healthBonus = 0;
                  this.attackBonus = 0;
                  frameDelay = 100;
                  tab = 0;
                  break;
               case 2:
                  changeState((byte) 36);
                  break;
               case 3:
                  changeState((byte) 51);
                  break;
               case 4:
                  changeState((byte) 30);
                  this.healthBonus = 0;
                  break;
               case 5:
                  changeState((byte) 62);
                  break;
               case 6:
                  changeState((byte) 3);
                  this.speed = 0;
                  break dispatch;
               default:
                  break dispatch;
               }
               break;
            case -4:
            case 54:
               this.cursor2 = (byte) (this.cursor2 == 6 ? 0 : this.cursor2 + 1);
               break dispatch;
            case -3:
            case 52:
               this.cursor2 = (byte) (this.cursor2 == 0 ? 6 : this.cursor2 - 1);
               break dispatch;
            default:
               break;
            }
            return;
         case 30:
            switch (key) {
            case -7:
               changeState((byte) 29);
               this.subMenuCursor = 0;
               this.listFocused = false;
               break;
            case -2:
            case 56:
               if (this.listFocused) {
                  if (this.menuCursor >= 2) {
                     this.subMenuCursor = (byte) (this.subMenuCursor == Tables.rows[0].length - 3 ? Tables.rows[0].length - 3
                           : this.subMenuCursor + this.menuCursor < itemCount - 1 ? this.subMenuCursor + 1 : this.subMenuCursor);
                  }
                  this.menuCursor = (byte) (this.menuCursor < 2 && this.menuCursor < itemCount - 1 ? this.menuCursor + 1 : this.menuCursor);
               }
               if (itemCount != 0) {
                  this.listFocused = true;
                  break dispatch;
               }
               break;
            case -1:
            case 50:
               if (this.menuCursor == 0 && this.subMenuCursor == 0) {
                  this.listFocused = false;
               }
               if (this.menuCursor == 0) {
                  this.subMenuCursor = (byte) (this.subMenuCursor == 0 ? 0 : this.subMenuCursor - 1);
               }
               this.menuCursor = (byte) (this.menuCursor > 0 ? this.menuCursor - 1 : this.menuCursor);
               break dispatch;
            default:
               break;
            }
            return;
         case 31:
            switch (key) {
            case -7:
               changeState((byte) 29);
               break;
            case -4:
            case 54:
               GameEngine.stageIndex = (byte) (GameEngine.stageIndex == GameEngine.partyOrder.length - 1 ? 0 : GameEngine.stageIndex + 1);
               break dispatch;
            case -3:
            case 52:
               GameEngine.stageIndex = (byte) (GameEngine.stageIndex == 0 ? GameEngine.partyOrder.length - 1 : GameEngine.stageIndex - 1);
               break dispatch;
            case -2:
            case 56:
               {
                  byte limit;
                  if ((limit = getEntryCount(GameEngine.stageIndex)) != 0) {
                     pageIndex2 = (byte) Math.min(pageIndex2 + 1, limit);
                     break dispatch;
                  }
                  break;
               }
            case -1:
            case 50:
               pageIndex2 = (byte) Math.max(pageIndex2 - 1, 0);
               break dispatch;
            default:
               break;
            }
            return;
         case 32:
            switch (key) {
            case -11:
            case -7:
               tab = -1;
               changeState((byte) 29);
               break dispatch;
            case -6:
            case -5:
            case -2:
            case 53:
               this.cursor = 0;
               changeState((byte) 60);
               break;
            case -4:
            case 54:
               tab = (byte) (tab == 2 ? 0 : tab + 1);
               break dispatch;
            case -3:
            case 52:
               tab = (byte) (tab == 0 ? 2 : tab - 1);
               break dispatch;
            default:
               break;
            }
            return;
         case 33:
            switch (key) {
            case -7:
               dialogLevel = 0;
               changeState(prevState);
               break dispatch;
            case -6:
            case -5:
            case 53:
               switch (dialogLevel) {
               case 0:
                  switch (tab) {
                  case 0:
                     if (GameEngine.consumeBag != null && this.cursor < GameEngine.consumeBag.size()) {
                        useItem();
                        break;
                     }
                     showMessage(new String[]{"背包为空！"});
                     break;
                  case 1:
                     if (GameEngine.equipBag != null && this.cursor < GameEngine.equipBag.size()) {
                        showMessage(new String[]{"装备界面中才可装备！"});
                        break;
                     }
                     showMessage(new String[]{"背包为空！"});
                     break;
                  case 2:
                     if (GameEngine.materialBag != null && this.cursor < GameEngine.materialBag.size()) {
                        showMessage(new String[]{"锻造材料，不可使用！"});
                        break;
                     }
                     showMessage(new String[]{"背包为空！"});
                     break;
                  default:
                     break;
                  }
                  break;
               case 1:
                  switch (tab) {
                  case 0:
                     if (equipSlots[this.cursor][1] == 17) {
                        showMessage(new String[]{"任务物品，不可卖出！"});
                        break;
                     }
                     GameEngine.gold += equipSlots[this.cursor][0] * GameEngine.items[equipSlots[this.cursor][1]].price / 2;
                     GameEngine.removeItems(equipSlots[this.cursor][0], equipSlots[this.cursor][1], (byte) 1);
                     GameEngine.syncBagLists();
                     changeState((byte) 60);
                     break;
                  case 1:
                     if (skillSlots[this.cursor][3] == 0) {
                        GameEngine.gold += GameEngine.equipments[skillSlots[this.cursor][1]].price / 2;
                     } else {
                        GameEngine.gold += GameEngine.makeEquipments[(skillSlots[this.cursor][1] << 1)
                              + skillSlots[this.cursor][4]].price / 2;
                     }
                     GameEngine.addItem(skillSlots[this.cursor][1], skillSlots[this.cursor][3], skillSlots[this.cursor][4]);
                     GameEngine.syncBagLists();
                     changeState((byte) 60);
                     break;
                  case 2:
                     GameEngine.gold += equipSlots2[this.cursor][0] * GameEngine.materials[equipSlots2[this.cursor][1]].price / 2;
                     GameEngine.removeItems(equipSlots2[this.cursor][0], equipSlots2[this.cursor][1], (byte) 2);
                     GameEngine.syncBagLists();
                     changeState((byte) 60);
                     break;
                  default:
                     break;
                  }
                  break;
               case 2:
                  dialogLevel = 0;
                  changeState(prevState);
                  break;
               default:
                  break;
               }
               dialogLevel = 0;
               break;
            case -2:
            case 56:
               dialogLevel = (byte) (dialogLevel == 2 ? 2 : dialogLevel + 1);
               break dispatch;
            case -1:
            case 50:
               dialogLevel = (byte) (dialogLevel == 0 ? 0 : dialogLevel - 1);
               break dispatch;
            default:
               break;
            }
            return;
         case 34:
            switch (key) {
            case -7:
               changeState((byte) 60);
               break dispatch;
            case -6:
            case -5:
            case 53:
               changeState((byte) 60);
               applyEffect(GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]],
                     GameEngine.items[equipSlots[this.cursor][1]]);
               GameEngine.syncBagLists();
               break;
            case -4:
            case 54:
               GameEngine.stageIndex = (byte) (GameEngine.stageIndex == GameEngine.partyOrder.length - 1 ? 0 : GameEngine.stageIndex + 1);
               break dispatch;
            case -3:
            case 52:
               GameEngine.stageIndex = (byte) (GameEngine.stageIndex == 0 ? GameEngine.partyOrder.length - 1 : GameEngine.stageIndex - 1);
               break dispatch;
            default:
               break;
            }
            return;
         case 35:
         case 53:
         case 55:
         case 67:
            switch (key) {
            case -11:
            case -7:
               selectedIndex3 = 0;
               changeState((byte) 7);
               break dispatch;
            case -6:
            case -5:
            case 53:
               if (currentState == 53) {
                  if (selectedIndex3 < shopItems.length) {
                     changeState((byte) 54);
                     break dispatch;
                  }
                  showMessage(new String[]{"物品为空！"});
                  break dispatch;
               }
               if (currentState == 67) {
                  if (selectedIndex3 < materialSlots.length) {
                     changeState((byte) 68);
                     break dispatch;
                  }
                  showMessage(new String[]{"材料为空！"});
                  break dispatch;
               }
               if (currentState == 55) {
                  if (selectedIndex3 < shopEquips.length) {
                     changeState((byte) 56);
                     questDone = true;
                     break dispatch;
                  }
                  showMessage(new String[]{"装备为空！"});
               }
               break;
            case -4:
            case 54:
               selectedIndex3 = (byte) (selectedIndex3 % 9 == 8 && selectedIndex3 / 9 == 4 ? 0 : selectedIndex3 + 1);
               break dispatch;
            case -3:
            case 52:
               selectedIndex3 = (byte) (selectedIndex3 % 9 == 0 && selectedIndex3 / 9 == 0 ? 44 : selectedIndex3 - 1);
               break dispatch;
            case -2:
            case 56:
               selectedIndex3 = (byte) (selectedIndex3 / 9 == 4 ? selectedIndex3 % 9 : selectedIndex3 + 9);
               break dispatch;
            case -1:
            case 50:
               selectedIndex3 = (byte) (selectedIndex3 / 9 == 0 ? 36 + selectedIndex3 % 9 : selectedIndex3 - 9);
               break dispatch;
            default:
               break;
            }
            return;
         case 36:
            switch (key) {
            case -7:
               changeState((byte) 29);
               break dispatch;
            case -6:
            case -5:
            case 53:
               changeState((byte) 38);
               category = 0;
               break;
            case -4:
            case 54:
               GameEngine.stageIndex = (byte) (GameEngine.stageIndex == GameEngine.partyOrder.length - 1 ? 0 : GameEngine.stageIndex + 1);
               break dispatch;
            case -3:
            case 52:
               GameEngine.stageIndex = (byte) (GameEngine.stageIndex == 0 ? GameEngine.partyOrder.length - 1 : GameEngine.stageIndex - 1);
               break dispatch;
            default:
               break;
            }
            return;
         case 38:
            switch (key) {
            case -7:
               changeState((byte) 36);
               category = 0;
               break;
            case -6:
            case -5:
            case 53:
               loadCandidates();
               changeState((byte) 39);
               break dispatch;
            case -2:
            case 56:
               category = (byte) (category < 3 ? category + 1 : 3);
               break dispatch;
            case -1:
            case 50:
               category = (byte) (category > 0 ? category - 1 : 0);
               break dispatch;
            default:
               break;
            }
            return;
         case 39:
            // 装备状态 确认键
            switch (key) {
            case -7:
               break;
            case -6:
            case -5:
            case 53:
               if (backPageSelect == 0 && itemListSelect == 0) {
                  // 首格表示卸下当前装备
                  if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].equipped[category][0] != -1) {
                     if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].equipped[category][1] > 0) {
                        GameEngine.addItemToBag(new byte[]{1, GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].equipped[category][0], 0,
                              GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].equipped[category][1],
                              GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].equipped[category][2],
                              GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].equipped[category][3]}, (byte) 0);
                     } else {
                        GameEngine.addItem(-1, GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].equipped[category][0], (byte) 0);
                     }
                     clearSlot();
                     GameEngine.updateHeroes();
                     break;
                  }
                  showMessage(new String[]{"装备已经为空！"});
                  break dispatch;
               }
               if (backPageSelect + itemListSelect < candidates.length) {
                  if (GameEngine.equipments[candidates[backPageSelect + itemListSelect][1]].requiredLevel
                        <= GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].level) {
                     if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].equipped[category][0] != -1) {
                        GameEngine.addItemToBag(new byte[]{1, GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].equipped[category][0], 0,
                              GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].equipped[category][1],
                              GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].equipped[category][2],
                              GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].equipped[category][3]}, (byte) 0);
                     }
                     GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].equipped[category][0] = candidates[backPageSelect + itemListSelect][1];
                     GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].equipped[category][1] = candidates[backPageSelect + itemListSelect][3];
                     GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].equipped[category][2] = candidates[backPageSelect + itemListSelect][4];
                     GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].equipped[category][3] = candidates[backPageSelect + itemListSelect][5];
                     GameEngine.addItem(candidates[backPageSelect + itemListSelect][1], candidates[backPageSelect + itemListSelect][3],
                           candidates[backPageSelect + itemListSelect][4]);
                     GameEngine.syncBagLists();
                     GameEngine.updateHeroes();
                     break;
                  }
                  showMessage(new String[]{"等级不够！"});
                  break dispatch;
               }
               showMessage(new String[]{"装备不能为空！"});
               break dispatch;
            case -4:
            case 54:
               itemListSelect = (byte) (itemListSelect % 4 == 3 ? itemListSelect - 3 : itemListSelect + 1);
               break dispatch;
            case -3:
            case 52:
               itemListSelect = (byte) (itemListSelect % 4 == 0 ? itemListSelect + 3 : itemListSelect - 1);
               break dispatch;
            case -2:
            case 56:
               if (itemListSelect / 4 >= 4) {
                  backPageSelect = (byte) ((backPageSelect + 4) / 4 < itemTotal / 4 - 4 ? backPageSelect + 4 : backPageSelect);
               }
               itemListSelect = (byte) (itemListSelect / 4 < 4 ? itemListSelect + 4 : itemListSelect);
               break dispatch;
            case -1:
            case 50:
               if (itemListSelect / 4 == 0) {
                  backPageSelect = (byte) (backPageSelect - 4 >= 0 ? backPageSelect - 4 : backPageSelect);
               }
               itemListSelect = (byte) (itemListSelect / 4 == 0 ? itemListSelect : itemListSelect - 4);
               break dispatch;
            default:
               return;
            }
            changeState(prevState);
            return;
         case 50:
            switch (key) {
            case -7:
               if (ScriptRunner.guideMode) {
                  if (GameEngine.heroes[0].skillPoints == 0) {
                     changeState((byte) 51);
                     pubSelect = 0;
                     menuSelect = 0;
                     menuLimit = 1;
                     ScriptRunner.guideMode = false;
                     break dispatch;
                  }
                  showMenu(new String[]{"技能点还未用完"});
                  break dispatch;
               }
               changeState((byte) 51);
               pubSelect = 0;
               menuSelect = 0;
               menuLimit = 1;
               break dispatch;
            case -6:
            case -5:
            case 53:
               switch (menuLimit) {
               case 1:
                  if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].skillPoints > 0) {
                     if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].activeLevel < 33) {
                        GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].activeLevel++;
                        GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].skillPoints--;
                        isBattle = true;
                        for (int i = 0; i < GameEngine.activeSkillNums.length; i++) {
                           if (GameEngine.activeSkillNums[i].heroId == GameEngine.partyOrder[GameEngine.stageIndex]
                                 && GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].activeLevel == GameEngine.activeSkillNums[i].level) {
                              showMessage(new String[]{"学会" + GameEngine.skills[GameEngine.activeSkillNums[i].skillId].name});
                           }
                        }
                        break;
                     }
                     showMessage(new String[]{"主动技能已学全！"});
                     break;
                  }
                  if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].activeLevel == 33) {
                     showMessage(new String[]{"主动技能已学全！"});
                     break;
                  }
                  if (SceneLoader.buffer[222] == 2) {
                     showMessage(new String[]{"技能点不足"});
                     break;
                  }
                  showMessage(new String[]{"技能点不足"});
                  break;
               case 2:
                  if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].skillPoints > 0) {
                     if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].passiveLevel + 1 == 100) {
                        showMessage(new String[]{"被动技能已点满"});
                        return;
                     }
                     GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].passiveLevel++;
                     GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].skillPoints--;
                     passiveRaised = true;
                     // 33 级以后每 3 级加一次属性
                     if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].passiveLevel > 33) {
                        if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].passiveLevel % 3 == 0) {
                           GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].passiveBonus += 2;
                        }
                        break;
                     }
                     for (int i = 0; i < GameEngine.passiveSkills.length; i++) {
                        if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].passiveLevel == GameEngine.passiveSkills[i].level
                              && GameEngine.passiveSkills[i].heroId == GameEngine.partyOrder[GameEngine.stageIndex]) {
                           showMessage(new String[]{"学会" + GameEngine.passiveSkills[i].name});
                        }
                     }
                     break;
                  }
                  if (GameEngine.heroes[GameEngine.partyOrder[GameEngine.stageIndex]].passiveLevel == 99) {
                     showMessage(new String[]{"被动技能已点满"});
                     break;
                  }
                  if (SceneLoader.buffer[222] == 2) {
                     showMessage(new String[]{"技能点不足"});
                     break;
                  }
                  showMessage(new String[]{"技能点不足"});
                  break;
               case 3:
                  changeState((byte) 52);
                  pubSelect = 0;
                  menuSelect = 0;
                  break;
               default:
                  break;
               }
               GameEngine.updateHeroes();
               break;
            case -4:
            case 54:
               menuLimit = (byte) (menuLimit < 2 ? menuLimit + 1 : menuLimit);
               animFrame = 0;
               break dispatch;
            case -3:
            case 52:
               menuLimit = (byte) (menuLimit > 0 && menuLimit != 3 ? menuLimit - 1 : menuLimit);
               animFrame = 0;
               break dispatch;
            case -2:
            case 56:
               if (menuLimit == 0) {
                  if (skillCount == 0) {
                     return;
                  }
                  if (pubSelect >= 2) {
                     menuSelect = (byte) (menuSelect == skillCount - 3 ? menuSelect : menuSelect + 1);
                  }
                  pubSelect = (byte) (pubSelect == Math.min(2, skillCount - 1) ? pubSelect : pubSelect + 1);
                  break dispatch;
               }
               menuLimit = 3;
               break dispatch;
            case -1:
            case 50:
               if (menuLimit == 0) {
                  if (pubSelect == 0) {
                     menuSelect = (byte) (menuSelect == 0 ? 0 : menuSelect - 1);
                  }
                  pubSelect = (byte) (pubSelect > 0 ? pubSelect - 1 : pubSelect);
                  break dispatch;
               }
               animFrame = 0;
               menuLimit = 1;
               break dispatch;
            default:
               break;
            }
            return;
         case 51:
            switch (key) {
            case -7:
               changeState((byte) 29);
               break dispatch;
            case -6:
            case -5:
            case 53:
               changeState((byte) 50);
               pubSelect = 0;
               break;
            case -4:
            case 54:
               GameEngine.stageIndex = (byte) (GameEngine.stageIndex == GameEngine.partyOrder.length - 1 ? 0 : GameEngine.stageIndex + 1);
               break dispatch;
            case -3:
            case 52:
               GameEngine.stageIndex = (byte) (GameEngine.stageIndex == 0 ? GameEngine.partyOrder.length - 1 : GameEngine.stageIndex - 1);
               break dispatch;
            default:
               break;
            }
            return;
         case 52:
            switch (key) {
            case -7:
               this.balanceMenuCount = 0;
               this.balanceMenuSelect = 0;
               this.shopCount = 0;
               this.shopSelect = 0;
               changeState(prevState);
               break;
            case -4:
            case 54:
               if (!isReader) {
                  this.shopCount = this.balanceMenuCount;
                  this.balanceMenuSelect = 0;
                  this.balanceMenuCount = 0;
               }
               isReader = true;
               break dispatch;
            case -3:
            case 52:
               if (isReader) {
                  this.balanceMenuCount = this.shopCount;
                  this.balanceMenuSelect = 0;
                  this.shopSelect = 0;
                  this.shopCount = 0;
               }
               isReader = false;
               break dispatch;
            case -2:
            case 56:
               if (!isReader) {
                  if (this.balanceMenuCount >= 2) {
                     this.balanceMenuSelect = (byte) (this.balanceMenuSelect == this.partyList[GameEngine.stageIndex].length - 3
                           ? this.partyList[GameEngine.stageIndex].length - 3 : this.balanceMenuSelect + 1);
                  }
                  this.balanceMenuCount = (byte) (this.balanceMenuCount < 2 ? this.balanceMenuCount + 1 : this.balanceMenuCount);
                  break dispatch;
               }
               if (this.shopCount >= 2) {
                  this.shopSelect = (byte) (this.shopSelect == this.partyList[GameEngine.stageIndex].length - 3
                        ? this.partyList[GameEngine.stageIndex].length - 3 : this.shopSelect + 1);
               }
               this.shopCount = (byte) (this.shopCount < 2 ? this.shopCount + 1 : this.shopCount);
               break dispatch;
            case -1:
            case 50:
               if (!isReader) {
                  if (this.balanceMenuCount == 0) {
                     this.balanceMenuSelect = (byte) (this.balanceMenuSelect == 0 ? 0 : this.balanceMenuSelect - 1);
                  }
                  this.balanceMenuCount = (byte) (this.balanceMenuCount > 0 ? this.balanceMenuCount - 1 : this.balanceMenuCount);
                  break dispatch;
               }
               if (this.shopCount == 0) {
                  this.shopSelect = (byte) (this.shopSelect == 0 ? 0 : this.shopSelect - 1);
               }
               this.shopCount = (byte) (this.shopCount > 0 ? this.shopCount - 1 : this.shopCount);
               break dispatch;
            default:
               break;
            }
            return;
         case 54:
         case 56:
         case 58:
         case 68:
            switch (key) {
            case -7:
               if (questDone) {
                  questDone = false;
                  if (currentState == 56) {
                     changeState((byte) 55);
                     confirmBuy = false;
                     break dispatch;
                  }
                  break;
               }
               changeState(prevState);
               pageIndex = 1;
               break;
            case -6:
            case -5:
            case 53:
               if (questDone) {
                  confirmBuy = true;
                  questDone = false;
                  break dispatch;
               }
               questDone = true;
               break dispatch;
            case -4:
            case 54:
               if (questDone) {
                  return;
               }
               if (currentState == 58) {
                  pageIndex = (byte) (pageIndex == getStockLimit(0) ? 1 : pageIndex + 1);
                  break dispatch;
               }
               if (currentState == 56) {
                  showMessage(new String[]{"武器每次只能买一把"});
                  break dispatch;
               }
               pageIndex = (byte) (pageIndex == 99 ? 1 : pageIndex + 1);
               musicOn = true;
               break dispatch;
            case -3:
            case 52:
               if (questDone) {
                  return;
               }
               if (currentState == 58) {
                  pageIndex = (byte) (pageIndex == 1 ? getStockLimit(0) : pageIndex - 1);
                  break dispatch;
               }
               if (currentState == 56) {
                  showMessage(new String[]{"武器每次只能买一把"});
                  break dispatch;
               }
               pageIndex = (byte) (pageIndex == 1 ? 99 : pageIndex - 1);
               bossDefeated = true;
               break dispatch;
            default:
               break;
            }
            return;
         case 59:
            switch (key) {
            case -7:
               if (GameEngine.fromBattle) {
                  changeState((byte) 19);
                  break dispatch;
               }
               changeState((byte) 7);
               break;
            case -6:
            case -5:
            case 53:
               switch (pageIndex2) {
               case 0:
                  if (Menu.hasFlag(1)) {
                     menu.open(1);
                     return;
                  }
                  break;
               case 1:
                  menu.open(2);
                  return;
               case 2:
                  {
                     boolean canRaise = false;
                     for (int i = 0; i < GameEngine.partyOrder.length; i++) {
                        if (GameEngine.heroes[GameEngine.partyOrder[i]].activeLevel < 33
                              || GameEngine.heroes[GameEngine.partyOrder[i]].passiveLevel < 99) {
                           canRaise = true;
                        }
                     }
                     if (canRaise) {
                        menu.open(4);
                        return;
                     }
                     showMessage(new String[]{"技能点已满！"});
                     return;
                  }
               case 3:
                  if (Menu.hasFlag(3)) {
                     menu.open(3);
                  }
                  break;
               default:
                  break;
               }
               break dispatch;
            case -2:
            case 56:
               pageIndex2 = pageIndex2 == optionCount - 1 ? 0 : pageIndex2 + 1;
               break dispatch;
            case -1:
            case 50:
               pageIndex2 = pageIndex2 == 0 ? optionCount - 1 : pageIndex2 - 1;
               break dispatch;
            default:
               break;
            }
            return;
         case 60:
            switch (key) {
            case -7:
               this.cursor = -1;
               changeState((byte) 32);
               break;
            case -6:
            case -5:
            case 53:
               switch (tab) {
               case 0:
                  if (GameEngine.consumeBag != null && this.cursor < GameEngine.consumeBag.size()) {
                     changeState((byte) 33);
                     break;
                  }
                  showMessage(new String[]{"背包为空！"});
                  break;
               case 1:
                  if (GameEngine.equipBag != null && this.cursor < GameEngine.equipBag.size()) {
                     changeState((byte) 33);
                     break;
                  }
                  showMessage(new String[]{"背包为空！"});
                  break;
               case 2:
                  if (GameEngine.materialBag != null && this.cursor < GameEngine.materialBag.size()) {
                     changeState((byte) 33);
                     break;
                  }
                  showMessage(new String[]{"背包为空！"});
                  break dispatch;
               default:
                  break dispatch;
               }
               break;
            case -4:
            case 54:
               this.cursor = (byte) (this.cursor % 9 == 8 && this.cursor / 9 == 2 ? 0 : this.cursor + 1);
               break dispatch;
            case -3:
            case 52:
               this.cursor = (byte) (this.cursor % 9 == 0 && this.cursor / 9 == 0 ? 26 : this.cursor - 1);
               break dispatch;
            case -2:
            case 56:
               this.cursor = (byte) (this.cursor / 9 == 2 ? this.cursor % 9 : this.cursor + 9);
               break dispatch;
            case -1:
            case 50:
               this.cursor = (byte) (this.cursor / 9 == 0 ? 18 + this.cursor % 9 : this.cursor - 9);
               break dispatch;
            default:
               break;
            }
            return;
         case 62:
            switch (key) {
            case -7:
               this.scrollOffset = 0;
               this.selectedIndex2 = 0;
               changeState(prevState);
               break;
            case -4:
            case 54:
               this.selectedIndex2 = (byte) (this.selectedIndex2 % 2 == 1 ? this.selectedIndex2 : this.selectedIndex2 + 1);
               break dispatch;
            case -3:
            case 52:
               this.selectedIndex2 = (byte) (this.selectedIndex2 % 2 == 0 ? this.selectedIndex2 : this.selectedIndex2 - 1);
               break dispatch;
            case -2:
            case 56:
               if (this.selectedIndex2 / 2 >= 3) {
                  this.scrollOffset = 2;
               }
               this.selectedIndex2 = (byte) (this.selectedIndex2 / 2 == 3 ? this.selectedIndex2 : this.selectedIndex2 + 2);
               break dispatch;
            case -1:
            case 50:
               if (this.selectedIndex2 / 2 == 0) {
                  this.scrollOffset = 0;
               }
               this.selectedIndex2 = (byte) (this.selectedIndex2 / 2 == 0 ? this.selectedIndex2 : this.selectedIndex2 - 2);
               break dispatch;
            default:
               break;
            }
            return;
         case 63:
            switch (key) {
            case -7:
               this.craftSelect = 0;
               resetState();
               tab = -1;
               changeState((byte) 7);
               return;
            case -6:
            case -5:
            case 53:
               switch (this.craftSelect) {
               case 0:
                  changeState((byte) 64);
                  break;
               case 1:
                  changeState((byte) 64);
                  break;
               case 2:
                  if (this.slots[0][0] != -1) {
                     changeState((byte) 64);
                     break;
                  }
                  showMessage(new String[]{"要先选择锻造武器！"});
                  break;
               case 3:
                  if (this.slots[0][0] != -1 && this.slots[2][0] != -1) {
                     if (skillSlots[this.craftItem][4] == -1) {
                        skillSlots[this.craftItem][4] = (byte) GameEngine.randomUpTo(1);
                     }
                     if (this.slots[1][0] != -1) {
                        skillSlots[this.craftItem][5] = (byte) GameEngine.randomBetween(1,
                              GameEngine.makeEquipments[(skillSlots[this.craftItem][1] << 1) + skillSlots[this.craftItem][4]].maxAttr);
                        GameEngine.removeItems(1, this.slots[1][0], (byte) 2);
                     }
                     skillSlots[this.craftItem][3]++;
                     GameEngine.equipBag.setElementAt(skillSlots[this.craftItem], this.craftItem);
                     GameEngine.removeItems(10, this.slots[2][0], (byte) 2);
                     showMessage(new String[]{"获得【"
                           + GameEngine.makeEquipments[(skillSlots[this.craftItem][1] << 1) + skillSlots[this.craftItem][4]].name
                           + (skillSlots[this.craftItem][3] > 1 ? "+" + (skillSlots[this.craftItem][3] - 1) : "")
                           + "】"});
                     resetState();
                     GameEngine.syncBagLists();
                     break;
                  }
                  showMessage(new String[]{"锻造条件不足！"});
                  break;
               case 4:
                  if (this.slots[0][0] != -1 && this.slots[2][0] != -1) {
                     if (GameEngine.gold >= 100) {
                        GameEngine.gold -= 100;
                        this.attrLevel = (byte) (skillSlots[this.craftItem][3] + 1);
                        if (skillSlots[this.craftItem][4] == -1) {
                           this.attrType = (byte) GameEngine.randomUpTo(1);
                        } else {
                           this.attrType = skillSlots[this.craftItem][4];
                        }
                        if (this.slots[1][0] != -1) {
                           this.attrIndex = (byte) GameEngine.randomBetween(1,
                                 GameEngine.makeEquipments[(skillSlots[this.craftItem][1] << 1) + this.attrType].maxAttr);
                        } else {
                           this.attrIndex = 0;
                        }
                        changeState((byte) 65);
                        break;
                     }
                     showMessage(new String[]{"金钱不够！"});
                     break;
                  }
                  showMessage(new String[]{"锻造条件不足！"});
                  break;
               default:
                  break;
               }
               break;
            case -4:
            case 54:
               this.craftSelect = (byte) (this.craftSelect < 4 ? this.craftSelect + 1 : this.craftSelect);
               break;
            case -3:
            case 52:
               this.craftSelect = (byte) (this.craftSelect > 0 ? this.craftSelect - 1 : this.craftSelect);
               break;
            case -2:
            case 56:
               this.craftSelect = (this.craftSelect == 0 || this.craftSelect == 1) ? 3
                     : ((this.craftSelect == 2) ? 4 : this.craftSelect);
               break;
            case -1:
            case 50:
               this.craftSelect = (this.craftSelect == 3) ? 0 : ((this.craftSelect == 4) ? 2 : this.craftSelect);
               break;
            default:
               break;
            }
            // 按当前选项切换背包页签
            switch (this.craftSelect) {
            case 0:
               tab = 1;
               break dispatch;
            case 1:
            case 2:
               tab = 2;
               break;
            default:
               break;
            }
            return;
         case 64:
            switch (key) {
            case -7:
               this.craftCode = 0;
               changeState(prevState);
               break;
            case -6:
            case -5:
            case 53:
               applyCraftStep();
               break dispatch;
            case -4:
            case 54:
               this.craftCode = (byte) (this.craftCode % 9 == 8 && this.craftCode / 9 == 2 ? 0 : this.craftCode + 1);
               break dispatch;
            case -3:
            case 52:
               this.craftCode = (byte) (this.craftCode % 9 == 0 && this.craftCode / 9 == 0 ? 26 : this.craftCode - 1);
               break dispatch;
            case -2:
            case 56:
               this.craftCode = (byte) (this.craftCode / 9 == 2 ? this.craftCode % 9 : this.craftCode + 9);
               break dispatch;
            case -1:
            case 50:
               this.craftCode = (byte) (this.craftCode / 9 == 0 ? 18 + this.craftCode % 9 : this.craftCode - 9);
               break dispatch;
            default:
               break;
            }
            return;
         case 65:
            switch (key) {
            case -6:
            case -5:
            case 53:
               switch (this.craftSelect) {
               case 3:
                  skillSlots[this.craftItem][4] = this.attrType;
                  skillSlots[this.craftItem][5] = this.attrIndex;
                  skillSlots[this.craftItem][3]++;
                  GameEngine.equipBag.setElementAt(skillSlots[this.craftItem], this.craftItem);
                  if (this.attrIndex > 0) {
                     GameEngine.removeItems(1, this.slots[1][0], (byte) 2);
                  }
                  GameEngine.removeItems(10, this.slots[2][0], (byte) 2);
                  resetState();
                  GameEngine.syncBagLists();
                  changeState((byte) 63);
                  showMessage(new String[]{"锻造成功！"});
                  break dispatch;
               case 4:
                  changeState((byte) 63);
                  return;
               default:
                  return;
               }
            case -4:
            case 54:
               this.craftSelect = 4;
               break dispatch;
            case -3:
            case 52:
               this.craftSelect = 3;
               break dispatch;
            default:
               break;
            }
            return;
         case 66:
            switch (key) {
            case -11:
            case -7:
               changeState(prevState);
               break;
            case -4:
            case 54:
               BufferedAudio.setVolume(
                     BufferedAudio.volume = (byte) ((BufferedAudio.volume == 100) ? 100 : (BufferedAudio.volume + 20)));
               canNext = true;
               break dispatch;
            case -3:
            case 52:
               BufferedAudio.setVolume(
                     BufferedAudio.volume = (byte) ((BufferedAudio.volume == 0) ? 0 : (BufferedAudio.volume - 20)));
               canPrev = true;
               break dispatch;
            default:
               break;
            }
            return;
         case 69:
            switch (key) {
            case -6:
            case -5:
            case 53:
               if (entryId == 41) {
                  if (this.slots[0][0] != -1 && this.slots[2][0] != -1) {
                     if (skillSlots[this.craftItem][4] == -1) {
                        skillSlots[this.craftItem][4] = (byte) GameEngine.randomUpTo(1);
                     }
                     if (this.slots[1][0] != -1) {
                        skillSlots[this.craftItem][5] = (byte) GameEngine.randomBetween(1,
                              GameEngine.makeEquipments[(skillSlots[this.craftItem][1] << 1) + skillSlots[this.craftItem][4]].maxAttr);
                        GameEngine.removeItems(1, this.slots[1][0], (byte) 2);
                     }
                     skillSlots[this.craftItem][3]++;
                     GameEngine.equipBag.setElementAt(skillSlots[this.craftItem], this.craftItem);
                     GameEngine.removeItems(10, this.slots[2][0], (byte) 2);
                     showMenu(new String[]{"获得【"
                           + GameEngine.makeEquipments[(skillSlots[this.craftItem][1] << 1) + skillSlots[this.craftItem][4]].name
                           + (skillSlots[this.craftItem][3] > 1 ? "+" + (skillSlots[this.craftItem][3] - 1) : "")
                           + "】"});
                     craftDone = true;
                     resetState();
                     GameEngine.syncBagLists();
                     break dispatch;
                  }
                  showMessage(new String[]{"锻造条件不足！"});
                  break dispatch;
               }
               applyCraftStep();
               break;
            case -4:
            case 54:
               this.craftCode = (byte) (this.craftCode % 9 == 8 && this.craftCode / 9 == 2 ? 0 : this.craftCode + 1);
               break dispatch;
            case -3:
            case 52:
               this.craftCode = (byte) (this.craftCode % 9 == 0 && this.craftCode / 9 == 0 ? 26 : this.craftCode - 1);
               break dispatch;
            case -2:
            case 56:
               this.craftCode = (byte) (this.craftCode / 9 == 2 ? this.craftCode % 9 : this.craftCode + 9);
               break dispatch;
            case -1:
            case 50:
               this.craftCode = (byte) (this.craftCode / 9 == 0 ? 18 + this.craftCode % 9 : this.craftCode - 9);
               break dispatch;
            default:
               break;
            }
            return;
         case 70:
            switch (key) {
            case -7:
               changeState(prevState);
               break;
            case -6:
               this.cursor2 = 0;
               this.speed = 4;
               changeState((byte) 2);
               break dispatch;
            default:
               break;
            }
            return;
         case 99:
            menu.handleKey(key);
            return;
         case 115:
            switch (key) {
            case -7:
               loadIcons();
               changeState((byte) 2);
               break;
            case -6:
               GameMIDlet.instance.openLinkByIndex(pageIndex2);
               break dispatch;
            case -4:
            case 54:
               if (pageIndex2 < menuTitles.length - 1) {
                  pageIndex2++;
               }
               loadIcons();
               break dispatch;
            case -3:
            case 52:
               if (pageIndex2 > 0) {
                  pageIndex2--;
               }
               loadIcons();
               break dispatch;
            default:
               break;
            }
            return;
         default:
            break;
         }
         return;
      }
   }
   // #endregion
}
