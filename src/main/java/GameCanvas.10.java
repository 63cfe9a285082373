import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas
{
  static byte currentState;
  static byte pendingState;
  static int menuIndex;
  public static int frameCounter;
  static byte selectedTab;
  private byte category;
  private boolean isBattle;
  private boolean cancelHeld;
  private boolean canPrev;
  private boolean canNext;
  private byte craftStep2;
  private byte[][] slots = { { -1, -1 }, { -1, -1 }, { -1, -1 } };
  private byte craftCode;
  private boolean bossDefeated;
  private boolean musicOn;
  private static byte animFrame2;
  public static String[] labels;
  private byte craftIndex;
  private static boolean confirmHeld;
  public static boolean dirty;
  private byte cheatLevel;
  private static byte menuSize;
  static boolean hidden;
  private boolean animating = true;
  private int craftStep;
  private boolean outroDone;
  private int[][] buttonBounds = { { 123, 7, 42, 15 }, { 19, 8, 50, 14 }, { 0, 280, 40, 40 }, { 200, 280, 40, 40 }, { 100, 280, 40, 40 } };

  private void clearSlot()
  {
    Party.heroes[Party.partyOrder[Party.stageIndex]].equipment[this.category][0] = -1;
    Party.heroes[Party.partyOrder[Party.stageIndex]].equipment[this.category][1] = 0;
    Party.heroes[Party.partyOrder[Party.stageIndex]].equipment[this.category][2] = -1;
    Party.heroes[Party.partyOrder[Party.stageIndex]].equipment[this.category][3] = 0;
    Party.refreshStats();
  }

  private void resetState()
  {
    for (int i = 0; i < this.slots.length; i++)
      this.slots[i][0] = -1;
    this.craftStep2 = 0;
    selectedTab = 1;
    this.craftCode = 0;
    this.craftIndex = -1;
  }

  public final void keyReleased(int keyCode)
  {
    confirmHeld = false;
    dirty = false;
    this.canPrev = false;
    this.canNext = false;
    this.bossDefeated = false;
    this.musicOn = false;
    this.isBattle = false;
    this.cancelHeld = false;
    switch (currentState)
    {
    case 7:
      Party.releaseInput();
    }
  }

  public final void showNotify()
  {
    if ((currentState > 0) && (currentState != 9) && (currentState != 99))
    {
      this.cheatLevel = currentState;
      currentState = 9;
    }
    if (currentState == 99)
      Sound.resume();
    repaint();
  }

  public final void hideNotify()
  {
    Sound.pause();
    repaint();
  }

  private void drawMenu(int x, int y)
  {
    drawScreen(x, y);
    String[] bonusNames = { "两倍经验", "购买金钱", "技能点", "魔之根源" };
    for (int i = 0; i < menuSize; i++)
    {
      Renderer.drawRegion(271, x + 36, y + 88 + i * 40, 0, 0, 84, 20, 36, (byte)0, 4);
      Renderer.drawRegion(271, x + 36 + 84, y + 88 + i * 40, 0, 0, 84, 20, 36, (byte)1, 4);
      if (menuIndex == i)
      {
        Renderer.drawImage(253, x + 36 - 20 + (frameCounter % 6 / 3 == 0 ? -1 : 1), y + 88 + i * 40 - 5, 36, (byte)0, 4);
        Renderer.drawImage(253, x + 36 + 175 + (frameCounter % 6 / 3 == 0 ? 1 : -1), y + 88 + i * 40 - 5, 36, (byte)1, 4);
      }
      if (i == 0)
      {
        if (!Shop.isPurchased(1))
        {
          Renderer.drawRegion(265, x + 67, y + 87 + i * 40, menuIndex == i ? 0 : 64, 0, 64, 16, 36, (byte)0, 4);
          Renderer.drawRegion(265, x + 67 + 64, y + 87 + i * 40, menuIndex == i ? 0 : 45, 64, 45, 16, 36, (byte)0, 4);
        }
        else
        {
          Renderer.drawRegion(265, x + 90, y + 87 + i * 40, menuIndex == i ? 0 : 64, 0, 64, 16, 36, (byte)0, 4);
        }
      }
      else if (i == 1)
      {
        Renderer.drawRegion(265, x + 90, y + 87 + i * 40, menuIndex == i ? 0 : 64, 16, 64, 16, 36, (byte)0, 4);
      }
      else if (i == 3)
      {
        if (!Shop.isPurchased(3))
        {
          Renderer.drawRegion(265, x + 67, y + 87 + i * 40, menuIndex == i ? 0 : 64, 32, 64, 16, 36, (byte)0, 4);
          Renderer.drawRegion(265, x + 67 + 64, y + 87 + i * 40, menuIndex == i ? 0 : 45, 64, 45, 16, 36, (byte)0, 4);
        }
        else
        {
          Renderer.drawRegion(265, x + 90, y + 87 + i * 40, menuIndex == i ? 0 : 64, 32, 64, 16, 36, (byte)0, 4);
        }
      } else if (i == 2) {
    	  Renderer.drawRegion(265,x+ 90, y + 87 + i * 40, menuIndex == i ? 0 : 64, 48, 64, 16, 36, (byte)0, 4);
      }
    }
  }

  public static void showMenu(String[] items)
  {
    animFrame2 = 0;
    labels = items;
    hidden = true;
  }

  private void animateMenu()
  {
    if ((labels == null) || (!hidden))
      return;
    int rows = labels.length;
    int height = 6 + rows * 20;
    // horizontal slide offsets per animation frame: slide in, hold, slide out
    int[] offsets = { 120, 60, 30, 0, 0, 0, 0, 0, 
      0, 0, 0, 0, 0, 0, 0, 0, 
      -30, -60, -120, -240 };
    Renderer.drawRegion(0, Camera.cameraX + offsets[Math.min(animFrame2, 19)] + 21, Camera.cameraY + 160 - height / 2 - 14, 0, 0, 192, 6, 20, (byte)0, 9998);
    Renderer.drawRegion(0, Camera.cameraX + offsets[Math.min(animFrame2, 19)] + 21, Camera.cameraY + 7 + rows * 22 + 160 - height / 2 - 15, 0, 30, 192, 10, 20, (byte)0, 9998);
    for (int row = 0; row < rows; row++)
    {
      Renderer.drawRegion(0, Camera.cameraX + offsets[Math.min(animFrame2, 19)] + 21, Camera.cameraY + 7 + row * 22 + 160 - height / 2 + 7, 0, 7, 192, 22, 36, (byte)0, 9998);
      Renderer.drawText((byte)4, labels[row], Camera.cameraX + 120 + offsets[Math.min(animFrame2, 19)], Camera.cameraY + 160 - height / 2 + 14 + row * 23 - 13, 33, 16776126, 9999);
    }

    if (this.animating)
      animFrame2 = (byte)(animFrame2 + 1);
    if (animFrame2 == 5)
      this.animating = false;
    if (animFrame2 >= 19)
    {
      animFrame2 = 0;
      hidden = false;
      labels = null;
      this.animating = true;
      if ((currentState == 69) && (this.outroDone))
      {
        this.craftStep += 1;
        this.outroDone = false;
      }
    }
  }

  public final void drawScreen(int x, int y)
  {
    Party.prepareScreen(0, 0);
    drawBackground(x, y, 1);
    Renderer.drawRegion(265, x + 100, y + 15, 0, 80, 36, 16, 20, (byte)0, 3);
    drawBorder(x, y, 2);
    drawPanel(x + 6, y + 39, 228, 250, 2);
    drawButtons(true, true, 0);
  }

  private static void drawLabels(String s1, String s2)
  {
    if (s1 != null)
      Renderer.drawText((byte)4, s1, Camera.cameraX + 2, Camera.cameraY + 320 - 2, 36, 16775337, 500);
    if (s2 != null)
      Renderer.drawText((byte)4, s2, Camera.cameraX + 240 - 2, Camera.cameraY + 320 - 2, 40, 16775337, 500);
  }

  public final void pointerPressed(int x, int y)
  {
    for (int i = 0; i < this.buttonBounds.length; i++)
      if ((x >= this.buttonBounds[i][0]) && (x <= this.buttonBounds[i][0] + this.buttonBounds[i][2]) && (y >= this.buttonBounds[i][1]) && (y <= this.buttonBounds[i][1] + this.buttonBounds[i][3]))
      {
        switch (i)
        {
        case 0:
          keyPressed(51);
          break;
        case 1:
          keyPressed(48);
          break;
        case 2:
          keyPressed(-6);
          break;
        case 3:
          keyPressed(-7);
          break;
        case 4:
          keyPressed(35);
        }
      }
  }
}
