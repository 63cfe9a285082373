import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas
{
    static byte           currentState;
    static byte           pendingState;
    static int            menuIndex;
    public static int     frameCounter;
    static byte           gemTypeMark;
    static boolean        active2;
    static byte           bonusCount;
    byte       cursor2;
    static byte[][]       iconTable;
    static byte           tab;
    private byte            craftCode;
    private byte    craftIndex;
    private byte[][]        candidates;
    static byte[][]       skillSlots;
    static byte[][]       equipSlots2;
    private int             craftStep;
    private byte            category;
    private byte            craftStage;
    private byte[][]        slots               = { { -1, -1 }, { -1, -1 }, { -1, -1 } };
    private byte            fadeAlpha           = 50;
    private void applyCraftStep()
    {
        if ( craftStage < 3 ) {
            slots[craftStage][0] = -1;
        }
        if ( craftStage == 0 ) {
            if ( currentState == 69 ) {
                if ( skillSlots[craftCode] != null ) {
                    if ( skillSlots[craftCode][1] == 0 && skillSlots[craftCode][3] == 0 ) {
                        slots[0][0] = skillSlots[craftCode][1];
                        craftIndex = -1;
                        craftIndex = craftCode;
                        craftStep = 10;
                    } else {
                        showMessage( new String[] { "请锻造锈剑！" } );
                    }
                } else {
                    resetState();
                    showMessage( new String[] { "装备不能为空！" } );
                }
            } else if ( skillSlots != null ) {
                if ( skillSlots[craftCode] != null ) {
                    if ( skillSlots[craftCode][1] >= 0 && skillSlots[craftCode][1] < 14 ) {
                        if ( skillSlots[craftCode][3] < 4 ) {
                            for ( int i = 0; i < slots.length; i++ ) {
                                slots[i][0] = -1;
                            }
                            slots[0][0] = skillSlots[craftCode][1];
                            craftIndex = -1;
                            craftIndex = craftCode;
                            changeState( pendingState );
                            this.craftCode = 0;
                        } else {
                            showMessage( new String[] { "装备已达最高级！" } );
                        }
                    } else {
                        showMessage( new String[] { "此装备无法锻造！" } );
                    }
                } else {
                    resetState();
                    showMessage( new String[] { "装备不能为空！" } );
                }
            } else {
                showMessage( new String[] { "没有可锻造装备！" } );
            }
        }
        if ( craftStage == 1 ) {
            if ( equipSlots2 != null ) {
                if ( equipSlots2[craftCode] != null ) {
                    if ( equipSlots2[craftCode][1] == 5 ) {
                        slots[1][0] = equipSlots2[craftCode][1];
                        if ( currentState == 69 ) {
                            craftStep = 26;
                        } else {
                            changeState( pendingState );
                            this.craftCode = 0;
                        }
                    } else {
                        showMessage( new String[] { "不是宝石！" } );
                    }
                } else {
                    showMessage( new String[] { "没有可用宝石！" } );
                }
            } else {
                showMessage( new String[] { "没有宝石！" } );
            }
        }
        if ( craftStage == 2 ) {
            if ( equipSlots2 != null ) {
                if ( equipSlots2[craftCode] != null ) {
                    if ( skillSlots[craftIndex][3] == 0 ) {
                        if ( equipSlots2[craftCode][1] == GameState.equipments[skillSlots[craftIndex][1]].requiredOre ) {
                            if ( equipSlots2[craftCode][0] >= 10 ) {
                                slots[2][0] = equipSlots2[craftCode][1];
                                if ( currentState == 69 ) {
                                    craftStep = 18;
                                } else {
                                    changeState( pendingState );
                                    this.craftCode = 0;
                                }
                            } else {
                                showMessage( new String[] { "矿石数量不够！" } );
                            }
                        } else {
                            showMessage( new String[] { "不是所需矿石！" } );
                        }
                    } else {
                        if ( equipSlots2[craftCode][1] == GameState.makeEquipments[( skillSlots[craftIndex][1] << 1 ) + skillSlots[craftIndex][4]].requiredOre ) {
                            if ( equipSlots2[craftCode][0] >= 10 ) {
                                slots[2][0] = equipSlots2[craftCode][1];
                                changeState( pendingState );
                                this.craftCode = 0;
                            } else {
                                showMessage( new String[] { "矿石数量不够！" } );
                            }
                        } else {
                            showMessage( new String[] { "不是所需矿石！" } );
                        }
                    }
                } else {
                    showMessage( new String[] { "没有可用矿石！" } );
                }
            } else {
                showMessage( new String[] { "没有矿石！" } );
            }
        }
    }
    private static void drawItemInfo(
            final int x, 
            final int y, 
            final int value1, 
            final byte value2, 
            final byte value3, 
            final byte value4, 
            final int value5, 
            final int value6,
            final int color ) {
        if ( value2 == 0 ) {
            final String[] lines = splitText( 
                    "【" + GameState.equipments[value1].name + "】" + GameState.getEquipDescription( value1 ), 
                    12 );
            for( int i = 0; i < lines.length; i++ ) {
                TextRenderer.addTextItem( (byte)4, lines[i], x, y + i * 20, 20, color, value5 );
            }
        } else {
            final String[] lines = splitText( 
                    "【" + GameState.makeEquipments[( value1 << 1 ) + value3].name + ( value2 > 1 ? "+" + ( value2 - 1 ) : "" ) + "】" + 
                    GameState.getMakeEquipDescription( value1, value2, value3, value4 ), 12 );
            for( int i = 0; i < lines.length; i++ ) {
                TextRenderer.addTextItem( (byte)4, lines[i], x, y + i * 20, 20, color, value5 );
            }
        }
    }
    private static void drawCostInfo(final int x, final int y, final int value1, final int value2) {
        final String[] lines = splitText(
                "【" + GameState.materials[value1].name + "】" + 
                ( value1 == 5 ? "提升装备所需矿石，价格" + ( currentState == 67 || currentState == 68 ? GameState.materials[value1].kind : GameState.materials[value1].kind / 2 ) :
                        "锻造装备所需矿石，价格" + ( currentState == 67 || currentState == 68 ? GameState.materials[value1].kind : GameState.materials[value1].kind / 2 ) ) + "。", 12 );
        for( int i = 0; i < lines.length; i++ ) {
            TextRenderer.addTextItem( (byte)4, lines[i], x, y + i * 20, 20, 16777158, value2 );
        }
    }
    private void loadCandidates()
    {
        GameState.heroes[GameState.stageIndex].candidateList = new Vector<byte[]>();
        byte value1 = GameState.heroes[GameState.partyOrder[GameState.stageIndex]].typeIndex;
        byte value2 = category;
        byte[] categories = GameData.gridLayouts[value1][value2];
        for ( int i = 0; i < GameState.equipBag.size(); i++ ) {
            for ( int j = 0; j < categories.length; j++ ) {
                if ( skillSlots[i][1] == categories[j] ) {
                    GameState.heroes[GameState.stageIndex].candidateList.addElement( skillSlots[i] );
                }
            }
        }
        // entry 0 stays empty; matches start at index 1
        candidates = new byte[GameState.heroes[GameState.stageIndex].candidateList.size() + 1][];
        for ( int i = 0; i < GameState.heroes[GameState.stageIndex].candidateList.size(); i++ ) {
            candidates[i + 1] = (byte[])GameState.heroes[GameState.stageIndex].candidateList.elementAt( i );
        }
    }
}
