import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

public final class GameCanvas extends Canvas {
   private static Font font;
   public static int charWidth2;
   static byte currentState;
   static byte pendingState;
   public static int animFrame3;
   static GameCanvas instance;
   static MusicPlayer dialog;
   static boolean active;
   private static byte lineLength;
   private static int pageStart;
   private static int charIndex;
   static byte gemTypeMark;
   static boolean active2;
   private byte cursor = -2;
   private short attackBonus;
   private byte cursorSpeed = 4;
   private boolean canPrev;
   private boolean canNext;
   private byte dialogLevel;
   boolean confirmBuy;
   byte[][] shopItems;
   private byte[][] bagList;
   private byte[][] collisionData;
   private byte selectedIndex3;
   private byte craftStep2;
   private byte[][] equipSlots = {{-1, -1}, {-1, -1}, {-1, -1}};
   private String craftName;
   private byte craftCode;
   private static byte animFrame2;
   public static String[] lines;
   public static boolean paused;
   private byte lastTouch;
   static boolean gameOver;
   private byte fadeAlpha = 50;
   private byte craftIndex;
   static byte[][] itemSlots;
   static byte[][] equipList;
   static byte[][] materialList;

   private void loadRecords() {
      if (hasRecord(0, true)) {
         GameEngine.saveRequested = true;
         changeState((byte)1);
      } else {
         showMessage(new String[]{"没有记录"});
         changeState(pendingState);
      }
   }

   private void drawMenu(int x, int y, int layer) {
      drawBackdrop(x - 39, y - 42, 228, 160, layer);
      int row;
      if (currentState == 4) {
         drawPanelFrame(x, y, layer);
      } else {
         for(row = 0; row < 4; ++row) {
            SpriteManager.addClippedImageItem(271, x, y + row * 33, 0, 0, 74, 20, 36, (byte)0, layer);
            SpriteManager.addClippedImageItem(271, x + 74, y + row * 33, 0, 0, 74, 20, 36, (byte)1, layer);
            SpriteManager.addClippedImageItem(271, x + 44, y - 2 + row * 33, cursorSpeed == row ? 0 : 64, 20 + (row << 4), 64, 16, 36, (byte)0, layer);
            if (cursorSpeed == row) {
               // arrows beside the selected entry wobble by one pixel
               SpriteManager.addImageItem(253, x - 20 + (animFrame3 % 6 / 3 == 0 ? -1 : 1), y + row * 33 - 5, 36, (byte)0, layer);
               SpriteManager.addImageItem(253, x + 155 + (animFrame3 % 6 / 3 == 0 ? 1 : -1), y + row * 33 - 5, 36, (byte)1, layer);
            }
         }
      }

   }

   private void drawPanelFrame(int x, int y, int layer) {
      SpriteManager.addClippedImageItem(245, x - 20, y + 40, this.canPrev ? 28 : 0, 28, 14, 13, 36, (byte)0, layer);
      SpriteManager.addClippedImageItem(245, x + 155, y + 40, this.canNext ? 41 : 14, 28, 14, 13, 36, (byte)0, layer);
      SpriteManager.addClippedImageItem(245, x, y + 42, 0, 0, 17, 20, 36, (byte)0, layer + 1);
      SpriteManager.addClippedImageItem(245, x + 17, y + 42, 11, 0, 60, 20, 36, (byte)0, layer + 1);
      SpriteManager.addClippedImageItem(245, x + 77, y + 42, 11, 0, 60, 20, 36, (byte)0, layer + 1);
      SpriteManager.addClippedImageItem(245, x + 137, y + 42, 71, 0, 12, 20, 36, (byte)0, layer + 1);
      SpriteManager.addClippedImageItem(245, x + 22, y + 5, 83, 0, 14, 7, 36, (byte)0, layer);
      SpriteManager.addClippedImageItem(245, x + 109, y + 5, 83, 0, 14, 7, 36, (byte)1, layer);
      SpriteManager.addClippedImageItem(245, x + 47, y + 6, 56, 28, 58, 14, 36, (byte)0, layer);
      SpriteManager.addClippedImageItem(245, x + 6, y + 36, 0, 20, 137 * MusicPlayer.volume / 100, 8, 36, (byte)0, layer);
   }

   static void drawBackdrop(int x, int y, int width, int height, int layer) {
      SpriteManager.addClippedImageItem(238, x, y, 0, 0, width / 2, height / 2, 20, (byte)0, layer);
      SpriteManager.addClippedImageItem(238, x + width / 2, y, 228 - width / 2, 0, width / 2, height / 2, 20, (byte)0, layer);
      SpriteManager.addClippedImageItem(238, x, y + height / 2, 0, 160 - height / 2, width / 2, height / 2, 20, (byte)0, layer);
      SpriteManager.addClippedImageItem(238, x + width / 2, y + height / 2, 228 - width / 2, 160 - height / 2, width / 2, height / 2, 20, (byte)0, layer);
   }

   private void drawSlotBar(int x, int y, int layer) {
      if (currentState == 33) {
         int popupX = x + 20 + this.cursor % 9 * 25 + (this.cursor % 9 == 8 ? -40 : (this.cursor % 9 == 7 ? -8 : 0));
         int popupY = y + 158 + this.cursor / 9 * 25;
         BattleScreen.drawPanel(popupX, popupY, 46, 60, 20);
         SpriteManager.addClippedImageItem(234, popupX + 3, popupY + 7 + this.dialogLevel * 15, 0, 0, 40, 15, 20, (byte)0, 20);

         for(int option = 0; option < 3; ++option) {
            SpriteManager.addClippedImageItem(236, popupX + 8, popupY + 8 + option * 15, this.dialogLevel == option ? 30 : 0, option * 15, 30, 15, 20, (byte)0, 20);
         }
      } else{
         SpriteManager.addClippedImageItem(246, x + 4 + GameEngine.stageIndex * 77, y + 66, 0, 43, 48, 43, 20, (byte)0, 21);
      }
   }

   private void useItem() {
      byte[] entry = (byte[])GameEngine.consumeBag.elementAt(this.cursor);
      byte kind = GameEngine.items[entry[1]].kind;
      if (GameEngine.items[entry[1]].useFlag == 0) {
         showMessage(new String[]{"任务物品不可使用！"});
         return;
      }
      switch(kind) {
      case 0:
      case 1:
      case 2:
         changeState((byte)34);
         GameEngine.stageIndex = 0;
         this.confirmBuy = false;
         break;
      case 3:
      case 4:
      case 5:
         showMessage(new String[]{"战斗中才可使用！"});
      }

   }

   private void applyEffect(Hero2 hero, ItemData item) {
      switch(item.kind) {
      case 0:
         if (hero.hp < hero.maxHp) {
            hero.hp += GameEngine.calcDamageBase(item.width, hero.maxHp, item.height, 0);
            GameEngine.removeItem2(1, itemSlots[this.cursor][1], (byte)1);
         } else {
            showMessage(new String[]{"血已满！"});
         }
         break;
      case 1:
         if (hero.mp < hero.maxMp) {
            hero.mp += GameEngine.calcDamageBase(item.width, hero.maxMp, item.height, 0);
            GameEngine.removeItem2(1, itemSlots[this.cursor][1], (byte)1);
         } else {
            showMessage(new String[]{"内力已满！"});
         }
         break;
      case 2:
         if (hero.hp < hero.maxHp || hero.mp < hero.maxMp) {
            hero.hp += GameEngine.calcDamageBase(item.width, hero.maxHp, 0, 0);
            hero.mp += GameEngine.calcDamageBase(item.height, hero.maxMp, 0, 0);
            GameEngine.removeItem2(1, itemSlots[this.cursor][1], (byte)1);
         } else {
            showMessage(new String[]{"血与内力已满！"});
         }
         break;
      case 5:
         Hero2.points += item.height;
         Hero2.points = (short)Math.min(100, Hero2.points);
         GameEngine.removeItem2(1, itemSlots[this.cursor][1], (byte)1);
      }

      hero.hp = Math.min(hero.hp, hero.maxHp);
      hero.mp = (short)Math.min(hero.mp, hero.maxMp);
      Hero2.points = (short)Math.min(Hero2.points, hero.pointLimit);
      this.confirmBuy = false;
   }

   public final void setShopItems(byte[] ids) {
      this.shopItems = new byte[ids.length][3];

      for(int i = 0; i < ids.length; ++i) {
         this.shopItems[i][0] = 1;
         this.shopItems[i][1] = ids[i];
         this.shopItems[i][2] = 1;
      }

      this.attackBonus = 0;
   }

   public final void setMaterialItems(byte[] ids) {
      this.bagList = new byte[ids.length][3];

      for(int i = 0; i < ids.length; ++i) {
         this.bagList[i][0] = 1;
         this.bagList[i][1] = ids[i];
         this.bagList[i][2] = 1;
      }

      this.attackBonus = 0;
   }

   public final void setEquipItems(byte[] ids) {
      this.collisionData = new byte[ids.length][6];

      for(int i = 0; i < ids.length; ++i) {
         this.collisionData[i][0] = -1;
         this.collisionData[i][1] = ids[i];
         this.collisionData[i][2] = 0;
         this.collisionData[i][3] = 0;
         this.collisionData[i][4] = -1;
         this.collisionData[i][5] = 0;
      }

      this.attackBonus = 0;
   }

   private void drawShop(int x, int y, int layer) {
      SpriteManager.addClippedImageItem(267, x + 89, y + 14, 0, 18, 65, 17, 20, (byte)0, 11);
      this.drawWindowFrame(x, y, 10);
      drawBackdrop(x + 6, y + 39, 228, 131, 10);
      drawBackdrop(x + 6, y + 175, 228, 116, 10);
      drawSoftKeys("购买", "取消");
      drawGrid(x + 8, y + 43 + 22, 25, 25, 45, 9, 10);
      SpriteManager.addClippedImageItem(234, x + 8 + this.selectedIndex3 % 9 * 25, y + 43 + 22 + this.selectedIndex3 / 9 * 25, 0, 15, 22, 22, 36, (byte)0, 10);
      drawHeader(x + 72, y + 320 - 1, 10);
      switch(currentState) {
      case 53:
      case 54:
         if (this.selectedIndex3 < this.shopItems.length) {
            drawItemDescription(x + 12, y + 182, this.shopItems[this.selectedIndex3][1], 10, 12);
         } else {
            SpriteManager.addTextItem((byte)4, "空", x + 12, y + 182, 20, 16777158, 10);
         }
         break;
      case 55:
      case 56:
         if (this.selectedIndex3 < this.collisionData.length) {
            drawItemInfo(x + 12, y + 182, this.collisionData[this.selectedIndex3][1], this.collisionData[this.selectedIndex3][3], this.collisionData[this.selectedIndex3][4], this.collisionData[this.selectedIndex3][5], 10, 12, 16777158);
         } else {
            SpriteManager.addTextItem((byte)4, "空", x + 12, y + 182, 20, 16777158, 10);
         }
         break;
      case 67:
      case 68:
         if (this.selectedIndex3 < this.bagList.length) {
            drawCostInfo(x + 12, y + 182, this.bagList[this.selectedIndex3][1], 10);
         } else {
            SpriteManager.addTextItem((byte)4, "空", x + 12, y + 182, 20, 16777158, 10);
         }
         break;
      default:
         break;
      }

   }

   private void drawWindowFrame(int x, int y, int layer) {
      GameEngine.drawPanel(0, 0);
      drawTopBar(x, y, layer);
      SpriteManager.addImageItem(266, x, y, 20, (byte)0, layer);
      SpriteManager.addClippedImageItem(260, x, y + 38, 0, 19, 120, 17, 20, (byte)0, layer);
      SpriteManager.addClippedImageItem(260, x + 120, y + 38, 0, 19, 120, 17, 20, (byte)1, layer);
      SpriteManager.addClippedImageItem(260, x, y + 55, 0, 36, 120, 111, 20, (byte)0, layer);
      SpriteManager.addClippedImageItem(260, x + 120, y + 55, 0, 36, 120, 111, 20, (byte)1, layer);
      SpriteManager.addClippedImageItem(260, x, y + 166, 0, 36, 120, 111, 20, (byte)0, layer);
      SpriteManager.addClippedImageItem(260, x + 120, y + 166, 0, 36, 120, 111, 20, (byte)1, layer);
      SpriteManager.addClippedImageItem(260, x, y + 264, 0, 147, 120, 31, 20, (byte)0, layer);
      SpriteManager.addClippedImageItem(260, x + 120, y + 264, 0, 147, 120, 31, 20, (byte)1, layer);
      drawTabFrame(x, y + 320, layer);
   }

   private void drawCraftPanel(int x, int y, int layer) {
      this.drawWindowFrame(x, y, 1);
      drawBackdrop(x + 6, y + 39, 228, 131, 1);
      drawBackdrop(x + 6, y + 172, 228, 79, 1);
      drawGrid(x + 8, y + 197, 25, 25, 27, 9, 1);
      drawBackdrop(x + 6, y + 252, 228, 40, 1);
      drawSoftKeys("锻造", "预览");
      drawButtons(true, true, 0);
      SpriteManager.addClippedImageItem(267, x + 89, y + 14, 0, 0, 65, 18, 20, (byte)0, 2);
      SpriteManager.addClippedImageItem(242, x + 59, y + 57, 0, 0, 45, 21, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(242, x + 131, y + 57, 0, 0, 45, 21, 20, (byte)1, 1);
      SpriteManager.addClippedImageItem(242, x + 59, y + 84, 0, 21, 118, 6, 20, (byte)1, 1);
      SpriteManager.addClippedImageItem(243, x + 33, y + 68, 26, 0, 26, 27, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(243, x + 105, y + 48, 52, 0, 26, 27, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(243, x + 177, y + 68, 78, 0, 26, 27, 20, (byte)0, 1);
      if (this.equipSlots[0][0] != -1) {
         SpriteManager.addClippedImageItem(68, x + 37, y + 72, this.equipSlots[0][0] * 18, 0, 18, 18, 20, (byte)0, 2);
      }

      SpriteManager.addTextItem((byte)4, "武器", x + 26, y + 107, 20, 16777158, 2);
      if (this.equipSlots[1][0] != -1) {
         SpriteManager.addClippedImageItem(176, x + 109, y + 52, this.equipSlots[1][0] * 18, 0, 18, 18, 20, (byte)0, 2);
         SpriteManager.addTextItem((byte)4, GameEngine.materials[5].name, x + 94, y + 121, 20, 16777158, 2);
      } else {
         SpriteManager.addTextItem((byte)4, GameEngine.materials[5].name, x + 94, y + 121, 20, 9408399, 2);
      }

      if (this.equipSlots[2][0] != -1) {
         SpriteManager.addClippedImageItem(176, x + 181, y + 72, this.equipSlots[2][0] * 18, 0, 18, 18, 20, (byte)0, 2);
         byte materialIndex = GameEngine.equipments[equipList[this.craftIndex][1]].materialIndex;
         SpriteManager.addTextItem((byte)4, GameEngine.materials[materialIndex].name + "x10", x + 163, y + 107, 20, 16777158, 2);
      } else if (this.equipSlots[0][0] != -1 && this.equipSlots[2][0] == -1) {
         byte materialIndex = GameEngine.equipments[equipList[this.craftIndex][1]].materialIndex;
         SpriteManager.addTextItem((byte)4, "" + GameEngine.materials[materialIndex].name + "x10", x + 163, y + 107, 20, 9408399, 2);
      } else {
         SpriteManager.addTextItem((byte)4, "矿石x10", x + 163, y + 107, 20, 9408399, 2);
      }

      SpriteManager.addClippedImageItem(243, x + 126, y + 64, 104, 14, 22, 13, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(243, x + 54, y + 84, 104, 14, 22, 13, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(243, x + 198, y + 84, 104, 14, 22, 13, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(263, x + 12, y + 103, 0, 126, 5, 26, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(263, x + 17, y + 103, 28, 126, 62, 26, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(263, x + 86, y + 116, 0, 126, 5, 26, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(263, x + 91, y + 116, 28, 126, 62, 26, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(263, x + 160, y + 103, 0, 126, 5, 26, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(263, x + 165, y + 103, 28, 126, 62, 26, 20, (byte)0, 1);
      SpriteManager.addClippedImageItem(239, x + 25, y + 161, this.craftStep2 == 3 ? 42 : 0, 17, 42, 17, 36, (byte)0, 3);
      SpriteManager.addClippedImageItem(239, x + 174, y + 161, this.craftStep2 == 4 ? 42 : 0, 0, 42, 17, 36, (byte)0, 3);
      switch(this.craftStep2) {
      case 0:
         SpriteManager.addClippedImageItem(243, x + 33, y + 68, 0, 0, 26, 27, 20, (byte)0, 1);
         if (currentState == 63) {
            if (this.equipSlots[0][0] == -1) {
               SpriteManager.addTextItem((byte)4, "确定键选择武器", x + 12, y + 257, 20, 16777158, 1);
            } else {
               if (equipList[this.craftIndex][3] == 0) {
                  this.craftName = GameEngine.equipments[equipList[this.craftIndex][1]].name;
               } else {
                  this.craftName = GameEngine.makeEquipments[(equipList[this.craftIndex][1] << 1) + equipList[this.craftIndex][4]].name + (equipList[this.craftIndex][3] > 1 ? "+" + (equipList[this.craftIndex][3] - 1) : "");
               }

               SpriteManager.addTextItem((byte)4, "锻造装备：【" + this.craftName + "】", x + 12, y + 255, 20, 16777158, 1);
            }
         }
         break;
      case 1:
         SpriteManager.addClippedImageItem(243, x + 105, y + 48, 0, 0, 26, 27, 20, (byte)0, 1);
         if (currentState == 63) {
            SpriteManager.addTextItem((byte)4, "确定键选择五色石（可选）", x + 12, y + 255, 20, 16777158, 1);
         }
         break;
      case 2:
         SpriteManager.addClippedImageItem(243, x + 177, y + 68, 0, 0, 26, 27, 20, (byte)0, 1);
         if (currentState == 63) {
            if (this.equipSlots[0][0] == -1) {
               SpriteManager.addTextItem((byte)4, "确定键选择对应的矿石", x + 12, y + 255, 20, 16777158, 1);
            } else {
               SpriteManager.addTextItem((byte)4, "锻造【" + this.craftName + "】需：", x + 12, y + 254, 20, 16777158, 1);
               SpriteManager.addTextItem((byte)4, GameEngine.materials[GameEngine.equipments[equipList[this.craftIndex][1]].materialIndex].name + "x10", x + 12, y + 254 + 20, 20, 16777158, 1);
            }
         }
         break;
      case 3:
         SpriteManager.addTextItem((byte)4, "锻造前可先使用预览功能", x + 12, y + 254, 20, 16777158, 1);
         SpriteManager.addTextItem((byte)4, "查看此次生成装备的属性。", x + 12, y + 254 + 20, 20, 16777158, 1);
         break;
      case 4:
         SpriteManager.addTextItem((byte)4, "花费100两可预知此次", x + 12, y + 254, 20, 16777158, 1);
         SpriteManager.addTextItem((byte)4, "锻造装备的属性。", x + 12, y + 254 + 20, 20, 16777158, 1);
      }

      drawHeader(x + 72, y + 320 - 1, 1);
   }

   private void drawSelectedSlot(int x, int y, int layer) {
      SpriteManager.addClippedImageItem(234, x + 8 + this.craftCode % 9 * 25, y + 197 + this.craftCode / 9 * 25, 0, 15, 22, 22, 36, (byte)0, 10);
      switch(this.craftStep2) {
      case 0:
         if (equipList[this.craftCode] != null) {
            drawItemInfo(x + 12, y + 254, equipList[this.craftCode][1], equipList[this.craftCode][3], equipList[this.craftCode][4], equipList[this.craftCode][5], 10, 12, 16777158);
         } else {
            SpriteManager.addTextItem((byte)4, "空", x + 12, y + 254, 20, 16777158, 10);
         }
         break;
      case 1:
      case 2:
         if (materialList[this.craftCode] != null) {
            drawCostInfo(x + 12, y + 254, materialList[this.craftCode][1], 10);
         } else {
            SpriteManager.addTextItem((byte)4, "空", x + 12, y + 254, 20, 16777158, 10);
         }
         break;
      default:
         break;
      }

   }

   public static void reset() {
      instance.attackBonus = 0;
      instance.attackBonus = 0;
      instance.listOffset = 0;
      changeState((byte)35);
   }

   public static void showMessage(String[] messageLines) {
      animFrame2 = 0;
      lines = messageLines;
      paused = true;
   }

   public static void showMessageWithReset(String[] messageLines) {
      animFrame2 = 0;
      lines = null;
      lines = messageLines;
      GameEngine.resetNpcIfIdle();
      changeState((byte)26);
   }

   private static void drawScrollText() {
      if (lines != null) {
         int count = lines.length;
         int height = 6 + count * 20;
         // horizontal offset per animation frame: slides in, holds, slides out
         int[] slideOffsets = {120, 60, 30, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -30, -60, -120, -240};
         SpriteManager.addClippedImageItem(0, TileMap.cameraX + slideOffsets[Math.min(animFrame2, 19)] + 21, TileMap.cameraY + 160 - height / 2 - 14, 0, 0, 192, 6, 20, (byte)0, 9998);
         SpriteManager.addClippedImageItem(0, TileMap.cameraX + slideOffsets[Math.min(animFrame2, 19)] + 21, TileMap.cameraY + 7 + count * 22 + 160 - height / 2 - 15, 0, 30, 192, 10, 20, (byte)0, 9998);

         for(int line = 0; line < count; ++line) {
            SpriteManager.addClippedImageItem(0, TileMap.cameraX + slideOffsets[Math.min(animFrame2, 19)] + 21, TileMap.cameraY + 7 + line * 22 + 160 - height / 2 + 7, 0, 7, 192, 22, 36, (byte)0, 9998);
            SpriteManager.addTextItem((byte)4, lines[line], TileMap.cameraX + 120 + slideOffsets[Math.min(animFrame2, 19)], TileMap.cameraY + 160 - height / 2 + 14 + line * 23 - 13, 33, 16776126, 9999);
         }

         if (currentState == 26) {
            if (animFrame2 < 4 || animFrame2 > 4) {
               ++animFrame2;
            }
         } else {
            ++animFrame2;
         }

         if (animFrame2 >= 19) {
            animFrame2 = 0;
            paused = false;
            if (currentState == 26) {
               changeState(GameEngine.isLoading ? (byte)19 : (byte)7);
            }
         }

      }
   }

   private void drawTitleText() {
      if (lines != null) {
         short[][] frames = new short[][]{{0, 0, 0, 0}, {0, 15, 192, 2}, {0, 13, 192, 6}, {0, 11, 192, 10}, {0, 6, 192, 20}, {0, 0, 192, 32}};
         SpriteManager.addImageItemFromShorts(1, TileMap.cameraX + 21, TileMap.cameraY + 160 - 3 + 1 - frames[this.lastTouch][3] / 2, frames[this.lastTouch], 20, (byte)0, 9999);
         if (animFrame2 == 0) {
            // split the first line into one entry per character
            String text = lines[0];
            int length = text.length();
            lines = new String[length];
            int charPos = 0;

            for(int i = 0; i < length; ++i) {
               char ch = text.charAt(i);
               lines[charPos] = ch + "";
               ++charPos;
            }

            charIndex = 0;
         }

         int start = 0;
         if (animFrame2 == 6) {
            int end;

            do {
               end = Math.min(start + lineLength, charIndex);

               for(int i = start; i < end; ++i) {
                  SpriteManager.addTextItem((byte)4, lines[i], TileMap.cameraX + 33 + i * charWidth2, TileMap.cameraY + 160 - 3 + 8, 36, 16776126, 9999);
               }

               start = end;
            } while(end < charIndex);

            if (charIndex < Math.min(pageStart + lineLength, lines.length)) {
               ++charIndex;
            }
         }

         if (currentState == 26 && (animFrame2 < 6 || animFrame2 > 6)) {
            ++animFrame2;
            if (this.lastTouch < 5 && animFrame2 < 6) {
               ++this.lastTouch;
            }
         }

         if (animFrame2 >= 11 && this.lastTouch > 0) {
            --this.lastTouch;
         }

         if (animFrame2 >= 19) {
            this.lastTouch = 0;
            animFrame2 = 0;
            paused = false;
            gameOver = false;
            charIndex = 0;
            if (currentState == 26) {
               changeState(GameEngine.isLoading ? (byte)19 : (byte)7);
            }
         }

      }
   }
}
