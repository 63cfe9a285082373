/*
 * Runs a turn-based battle as a small state machine held in menuState. startBattle fills the two
 * sides, then setPhase(0) starts the fighting; until both are done, update does nothing. Each
 * frame, update moves the phase on: nextTurn picks the fighter, chooseFor or the key handlers pick
 * an action, act waits for its effect and applies it, and checkEnd settles the result. handleInput
 * sends keys to the handler for the open phase, and paint queues the sprites and text for the
 * present state. The static fields are shared with other classes, which read or set them between
 * battles.
 */
import java.util.Vector;

/**
 * The battle (states 19-22): the party on the right against the enemies of an encounter on the left, in rounds where
 * every living fighter acts once, the fastest first. A hero's turn offers attack, a skill, an item and auto battle ('0');
 * enemies act with the skills of fighter.dat. A won battle gives exp and gold; a lost one offers the revive (state 24)
 * unless the battle was a scripted one without items.
 */
public final class BattleScreen {
    /**
     * While true, update does nothing, so the battle pauses without losing its phase.
     */
    static boolean paused;
    /**
     * When true, drawBar draws only the red bar, without the hp number under it.
     */
    static boolean simpleHpBar;
    /**
     * Blocks the item command and also the revive offer after a loss, so a lost battle goes
     * straight to state 14.
     */
    static boolean itemsDisabled;
    static boolean allowSkip;
    /**
     * Added on top of the won gold as a percent: 25 turns 80 gold into 80 + 20 = 100.
     */
    static int goldBonusPercent;
    /**
     * Added to the won exp as a percent, before the doubling from Menu.isUnlocked(1).
     */
    static int expBonusPercent;
    /** counts the effects that have finished playing */
    static int effectStep;
    /** the position in the round's order of the fighter that acts */
    static int turnIndex;
    /** the open list (9 skills, 11 items) that the description pane follows, 0 for none */
    static int screenId;
    /** 1 after a won battle, 2 after a lost one */
    static int battleResult;
    /** the phase: 0 new round, 1 command, 2 skill list, 3 item list, 4 target, 5 action, 6 result, -1 intro */
    static int menuState;
    /** per map style: the battle background image, 2 (bbg1) or 4 (bbg2) */
    static byte[] backgroundImages = {2, 4, 2, 4};
    /**
     * The cursor index in commandKey picks from this list: 0 attack, 1 skill, 2 item, 3 auto.
     * paint lays it out two by two.
     */
    private static final String[] COMMANDS = {"攻击", "技能", "物品", "自动"};
    /**
     * Holds the same objects as GameEngine.heroes, so hp, exp and levels changed in battle stay
     * with the heroes afterwards.
     */
    Hero2[] members;
    private GameEngine engine;
    private Hero2[] enemies;
    /**
     * Image index per enemy from GameEngine.findImageIndex. At -1 the enemy is not drawn, but its
     * bar still is.
     */
    private int[] enemyImages;
    /**
     * The whole round sorted by speed. Setting it to null makes nextTurn build a new round.
     */
    private Hero2[] order;
    private Hero2 actor;
    private int cursor;
    private int listTop;
    /**
     * The skill or item ids shown in the open list, indexed by cursor.
     */
    private int[] listIds;
    /**
     * GameEngine.skills[0] stands for the plain attack: the hero pays no cost for it, and
     * chooseFor falls back to it.
     */
    private Skill skill;
    private ItemData item;
    /**
     * The item's index into GameEngine.items, kept so that useItem takes exactly one of it from
     * the bag.
     */
    private int itemId;
    /**
     * In phase 4 this holds the whole side the cursor moves over. Confirming narrows it to the one
     * chosen fighter.
     */
    private Hero2[] targets;
    private boolean auto;
    private boolean lost;
    /**
     * Counts updates since the last phase change. Phase 6 uses it to wait before the battle may
     * close.
     */
    private int frame;
    /**
     * The value effectStep had when the action began. act applies the result only once effectStep
     * has moved past it.
     */
    private int effectStart;
    private String[] message;
    /**
     * Frames the message stays on screen. say sets it to 30, and phase 6 waits for it to reach
     * zero.
     */
    private int messageTimer;

    public BattleScreen(GameEngine engine) {
        this.engine = engine;
    }

    /** Called by script command 8 with a scripted battle still pending: nothing of the last battle is kept. */
    static void resetBattleState() {
        battleResult = 0;
        // With menuState at -1, update returns at once until setPhase starts the next battle.
        menuState = -1;
        screenId = 0;
    }

    static void drawPanel(int x, int y, int width, int height, int layer) {
        GameCanvas.drawBackdrop(x, y, width, height, layer);
    }

    /**
     * Dropping the sides makes update and paint return early and isActive report false.
     */
    final void clear() {
        members = null;
        enemies = null;
        order = null;
        ActorManager.entries.removeAllElements();
    }

    /** Sets up the party in its order and the enemies of the encounter: [enemy id, hp percent], with their levels. */
    final void startBattle(byte[] partyOrder, byte[][] encounterData) {
        // Party slots stand in a column: slot 0 at (170,110), slot 1 at (190,160), slot 2 at
        // (170,210). Each slot's centre lies 24 right of and 24 above its draw point.
        members = new Hero2[partyOrder.length];
        for (int i = 0; i < members.length; i++) {
            members[i] = GameEngine.heroes[partyOrder[i]];
            members[i].resetBattle();
            members[i].drawX = 170 + (i == 1 ? 20 : 0);
            members[i].drawY = 110 + i * 50;
            members[i].centerX = members[i].drawX + 24;
            members[i].centerY = members[i].drawY - 24;
        }
        enemies = new Hero2[encounterData.length];
        enemyImages = new int[enemies.length];
        for (int i = 0; i < enemies.length; i++) {
            int id = encounterData[i][0];
            short[] stats = GameData.fighterStats[id];
            // A missing level table gives level 1, and a level below 1 is raised to 1.
            int level = GameEngine.encounterLevels == null ? 1 : Math.max(1, GameEngine.encounterLevels[i]);
            Hero2 enemy = new Hero2(engine);
            enemy.name = GameEngine.encounterNames == null ? "" : GameEngine.encounterNames[i];
            enemy.job = (byte) id;
            enemy.level = (byte) level;
            // Integer math runs left to right. With base 20, level 6 and 50 percent: 20*10 = 200,
            // *10 = 2000, /5 = 400, *50 = 20000, /100 = 200 hp.
            enemy.maxHp = stats[1] * 10 * (level + 4) / 5 * encounterData[i][1] / 100;
            enemy.hp = enemy.maxHp;
            // The scale is (level+9)/10, so level 1 keeps the table value. A base of 30 at level 6
            // gives 30*15/10 = 45.
            enemy.attack = (short) (stats[2] * (level + 9) / 10);
            enemy.defense = (short) (stats[3] * (level + 9) / 10);
            enemy.speed = stats[4];
            enemy.luck = 5;
            enemy.exp = stats[5];
            enemy.skillIds = GameData.fighterSkills[id];
            enemy.resetBattle();
            // Enemies zigzag between x 30 and 60 and step 45 down per slot. Their centre is 16 off
            // the draw point, since enemy sprites are smaller.
            enemy.drawX = 30 + (i % 2) * 30;
            enemy.drawY = 120 + i * 45;
            enemy.centerX = enemy.drawX + 16;
            enemy.centerY = enemy.drawY - 16;
            enemies[i] = enemy;
            // The image is looked up by the name "e" plus the first stat column.
            enemyImages[i] = GameEngine.findImageIndex("e" + stats[0]);
        }
        auto = false;
        lost = false;
        battleResult = 0;
        message = null;
        // Clears any actors left from the field or the last battle, so only this battle's effects
        // play.
        ActorManager.entries.removeAllElements();
    }

    /** Sets the phase from outside: phase 0 starts the fighting with a new round. */
    final void setPhase(byte phase) {
        phase(phase);
        // Clearing the order makes the first nextTurn build a fresh round from current speeds.
        order = null;
    }

    private void phase(int phase) {
        menuState = phase;
        // Every phase change restarts the frame count that phase 6 and the auto choice rely on.
        frame = 0;
    }

    /** True while the battle has enemies standing: after it ended, that means the party lost. */
    final boolean isActive() {
        return enemies != null && firstAlive(enemies) != null;
    }

    final void update() {
        // Nothing runs before startBattle, while the phase is -1 or while paused.
        if (members == null || menuState < 0 || paused) {
            return;
        }
        frame++;
        if (messageTimer > 0) {
            messageTimer--;
        }
        switch (menuState) {
            case 0:
                nextTurn();
                break;
            case 1:
                // In auto battle the hero's command is chosen on the first update of phase 1, with
                // no key needed.
                if (auto) {
                    chooseFor(actor);
                }
                break;
            case 5:
                act();
                break;
            case 6:
                // The result stays on screen for more than 60 frames, and until its message has
                // timed out, before finish runs. A key press after 10 frames ends it sooner.
                if (frame > 60 && messageTimer == 0) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /** Takes the next fighter of the round, or starts a new round; an enemy or a stunned hero acts at once. */
    private void nextTurn() {
        // The end check comes first, so a side that fell during the last action ends the battle
        // before anyone else moves.
        if (checkEnd()) {
            return;
        }
        if (order == null || turnIndex >= order.length) {
            buildOrder();
        }
        actor = order[turnIndex++];
        // A dead fighter's slot is used up. The phase stays 0, so the next update moves on to the
        // next fighter.
        if (!actor.isAlive) {
            return;
        }
        // Poison row: [0] turns left, [1] damage per turn. It can kill before the fighter acts,
        // which then ends the turn.
        short[] poison = actor.statusEffects[2];
        if (poison[0] > 0) {
            poison[0]--;
            hurt(actor, poison[1]);
            if (!actor.isAlive) {
                return;
            }
        }
        // The defence change lasts its turns; when the count reaches zero its strength is cleared
        // as well.
        if (actor.statusEffects[5][0] > 0 && --actor.statusEffects[5][0] == 0) {
            actor.statusEffects[5][1] = 0;
        }
        // A stunned fighter loses this turn. The phase stays 0, so the next fighter follows on the
        // next update.
        if (actor.statusEffects[3][0] > 0) {
            actor.statusEffects[3][0]--;
            say(new String[]{actor.name + "昏迷中"});
            return;
        }
        if (isHero(actor)) {
            cursor = 0;
            phase(1);
        } else {
            chooseFor(actor);
        }
    }

    /**
     * Insertion sort by falling speed. It is stable, so ties keep the party before the enemies and
     * each side in slot order. Hero speed 8 and enemy speed 12 put the enemy first.
     */
    private void buildOrder() {
        order = new Hero2[members.length + enemies.length];
        System.arraycopy(members, 0, order, 0, members.length);
        System.arraycopy(enemies, 0, order, members.length, enemies.length);
        for (int i = 1; i < order.length; i++) {
            for (int j = i; j > 0 && order[j].speed > order[j - 1].speed; j--) {
                Hero2 swap = order[j];
                order[j] = order[j - 1];
                order[j - 1] = swap;
            }
        }
        turnIndex = 0;
    }

    /** The computer's choice, for enemies and for heroes in auto battle: a skill it can pay for, else an attack. */
    private void chooseFor(Hero2 fighter) {
        Hero2[] foes = isHero(fighter) ? enemies : members;
        skill = GameEngine.skills[0];
        // A skill is tried only when randomUpTo(2) returns 0. Otherwise the plain attack stays
        // chosen.
        if (fighter.skillIds != null && GameEngine.randomUpTo(2) == 0) {
            Skill pick = GameEngine.skills[fighter.skillIds[GameEngine.randomUpTo(fighter.skillIds.length - 1)]];
            // Support skills (category 3) are never picked here. A hero also needs canCastSkill to
            // pass, while enemies ignore cost.
            if (pick.category != 3 && (!isHero(fighter) || engine.canCastSkill(fighter, pick, true))) {
                skill = pick;
            }
        }
        item = null;
        // Target types 2 and 4 hit every living foe. Any other type hits the first living foe in
        // slot order.
        targets = skill.targetType == 4 || skill.targetType == 2 ? alive(foes) : new Hero2[]{firstAlive(foes)};
        startAction();
    }

    private void startAction() {
        // Only heroes pay, and only for a real skill; an item or a plain attack costs nothing.
        if (isHero(actor) && skill != GameEngine.skills[0] && item == null) {
            engine.payCost(actor, skill);
        }
        effectStart = effectStep;
        phase(5);
    }

    /** Plays the action's effect; when it has finished, its result lands on the targets. */
    private void act() {
        // Called every frame of phase 5. Items use effect 2. The last argument tells
        // playTargetEffect whether a hero is acting.
        int anim = item != null ? 2 : skill.animId;
        engine.playTargetEffect(anim, targets, isHero(actor) ? 1 : 0);
        // Until the effect reports it has finished by moving effectStep, the result waits.
        if (effectStep == effectStart) {
            return;
        }
        if (item != null) {
            useItem();
        } else {
            strike();
        }
        // Back to phase 0, so the next update ends the battle or hands the turn on.
        phase(0);
    }

    private void strike() {
        Vector lines = new Vector();
        for (int t = 0; t < targets.length; t++) {
            Hero2 target = targets[t];
            // Support skills reach dead targets too, so a revive can land.
            if (skill.category == 3) {
                support(target, lines);
                continue;
            }
            if (!target.isAlive) {
                continue;
            }
            // Dodge depends on the target's speed: at speed 30 a roll below 15 dodges.
            if (GameEngine.randomUpTo(99) < target.speed / 2) {
                lines.addElement(target.name + "闪避了");
                continue;
            }
            int damage;
            if (skill.category == 0) {
                damage = GameEngine.calcSkillEffect(actor, target, skill);
            } else {
                damage = 0;
                // Each hit is a percent of a fresh calcDamage, with at least 1 per hit. With hits
                // {50,50} and damage 41, that gives 20 + 20 = 40.
                int hits = skill.hits == null ? 1 : skill.hits.length;
                for (int h = 0; h < hits; h++) {
                    damage += Math.max(1, GameEngine.calcDamage(actor, target, skill, true) * (skill.hits == null ? 100 : skill.hits[h]) / 100);
                }
            }
            // The actor's luck is the crit chance in the same roll. A crit scales damage by 3/2,
            // so 40 becomes 60.
            boolean critical = GameEngine.randomUpTo(99) < actor.luck;
            if (critical) {
                damage = damage * 3 / 2;
            }
            hurt(target, damage);
            lines.addElement(target.name + (critical ? "暴击-" : "-") + damage);
            // Poison needs its own chance roll and uses the skill's turns and value as the row
            // nextTurn reads. Stun (effect 3) lands without a roll.
            if (target.isAlive && skill.effect == 2 && GameEngine.randomUpTo(99) < skill.chance) {
                target.statusEffects[2][0] = skill.turns;
                target.statusEffects[2][1] = skill.value;
                lines.addElement(target.name + "中毒了");
            }
            if (target.isAlive && skill.effect == 3) {
                target.statusEffects[3][0] = 1;
            }
            // A hero who is hit raises the shared rage by 10, capped at that hero's maxRage.
            if (isHero(target)) {
                Hero2.rage = (short) Math.min(target.maxRage, Hero2.rage + 10);
            }
        }
        // A hero's rage-free skill, such as the attack, adds 5 rage.
        if (isHero(actor) && skill.rageCost == 0) {
            Hero2.rage = (short) Math.min(actor.maxRage, Hero2.rage + 5);
        }
        say(lines);
    }

    /** A support skill: heal, revive, cure or change the defence. */
    private void support(Hero2 target, Vector lines) {
        if (skill.cureType == 1) {
            if (!target.isAlive) {
                // A revive works only on the fallen: it gives a percent of max hp, at least 1.
                target.hp = Math.max(1, target.maxHp * skill.percent / 100);
                GameEngine.cureStatus((byte) 1, target);
                lines.addElement(target.name + "复活了");
            }
        } else if (skill.cureType != 0) {
            GameEngine.cureStatus(skill.cureType, target);
            lines.addElement(target.name + "状态解除");
        } else if (target.isAlive && skill.effect == 5) {
            target.statusEffects[5][0] = skill.turns;
            target.statusEffects[5][1] = skill.value;
            // The sign of the value decides the message, and nextTurn counts the turns down.
            lines.addElement(target.name + (skill.value > 0 ? "防御提升" : "防御下降"));
        } else if (target.isAlive) {
            // Healing is capped at max hp and skips the fallen.
            int heal = GameEngine.calcSkillEffect(actor, target, skill);
            target.hp = Math.min(target.maxHp, target.hp + heal);
            lines.addElement(target.name + "+" + heal);
        }
    }

    /** Uses the chosen item on the target and takes it from the bag. */
    private void useItem() {
        // Items always act on one target; openTargets never takes the all-targets path for an
        // item.
        Hero2 target = targets[0];
        switch (item.effectType) {
            case 0:
                target.hp = Math.min(target.maxHp, target.hp + GameEngine.calcValue(target.maxHp, item.percent, item.amount, 0));
                break;
            case 1:
                target.mp = (short) Math.min(target.maxMp, target.mp + GameEngine.calcValue(target.maxMp, item.percent, item.amount, 0));
                break;
            case 2:
                // Here percent scales hp and amount is passed as the percent for mp.
                target.hp = Math.min(target.maxHp, target.hp + GameEngine.calcValue(target.maxHp, item.percent, 0, 0));
                target.mp = (short) Math.min(target.maxMp, target.mp + GameEngine.calcValue(target.maxMp, item.amount, 0, 0));
                break;
            case 3:
                GameEngine.cureStatus(item.cureStatus, target);
                break;
            case 4:
                if (!target.isAlive) {
                    target.hp = Math.max(1, target.maxHp * item.percent / 100);
                    GameEngine.cureStatus((byte) 1, target);
                }
                break;
            case 5:
                Hero2.rage = (short) Math.min(target.maxRage, Hero2.rage + item.amount);
                break;
            default:
                break;
        }
        // One piece is taken from bag 1 whatever the effect was.
        GameEngine.removeItem(1, (byte) itemId, (byte) 1);
        say(new String[]{target.name + "使用了" + item.name});
    }

    private void hurt(Hero2 target, int damage) {
        // Hp never drops below 0. At 0 the fighter falls and its status rows are wiped, ending
        // poison, stun and defence changes.
        target.hp = Math.max(0, target.hp - damage);
        if (target.hp == 0) {
            target.isAlive = false;
            target.statusEffects = new short[8][2];
        }
    }

    /** Ends the battle when one side has fallen: the reward for a win, the revive offer or the end for a loss. */
    private boolean checkEnd() {
        if (firstAlive(enemies) == null) {
            battleResult = 1;
            int rewardExp = 0;
            int rewardGold = 0;
            for (int i = 0; i < enemies.length; i++) {
                // Each enemy gives level*6 + exp*4 exp and level*10 + exp*5 gold. Level 3 with exp
                // 10 gives 58 exp and 80 gold.
                rewardExp += enemies[i].level * 6 + enemies[i].exp * 4;
                rewardGold += enemies[i].level * 10 + enemies[i].exp * 5;
            }
            rewardExp += rewardExp * expBonusPercent / 100;
            if (Menu.isUnlocked(1)) {
                rewardExp *= 2;
            }
            rewardGold += rewardGold * goldBonusPercent / 100;
            GameEngine.changeGold(rewardGold);
            Vector lines = new Vector();
            lines.addElement("胜利！获得" + rewardGold + "两");
            for (int i = 0; i < members.length; i++) {
                // Each living member gets the full amount rather than a share.
                gainExp(members[i], rewardExp, lines);
            }
            say(lines);
            phase(6);
            return true;
        }
        if (firstAlive(members) == null) {
            battleResult = 2;
            lost = true;
            say(new String[]{"全军覆没"});
            phase(6);
            return true;
        }
        return false;
    }

    private void gainExp(Hero2 hero, int amount, Vector lines) {
        if (!hero.isAlive) {
            return;
        }
        hero.exp += amount;
        // The loop handles several level-ups from one reward and stops at level 99. Leftover exp
        // carries over, and each level restores hp and mp and gives a skill point.
        while (hero.exp >= GameEngine.expForLevel(hero.level) && hero.level < 99) {
            hero.exp -= GameEngine.expForLevel(hero.level);
            hero.level++;
            hero.skillPoints++;
            hero.refresh();
            hero.hp = hero.maxHp;
            hero.mp = hero.maxMp;
            lines.addElement(hero.name + "升到" + hero.level + "级");
        }
    }

    private void finish() {
        // setPhase in the loss branch sets the phase back to 0, so the battle resumes with a new
        // round when state 24 returns to it.
        menuState = -1;
        if (lost && !itemsDisabled) {
            // the revive offer: paid, the battle goes on with a new round
            setPhase((byte) 0);
            lost = false;
            GameCanvas.changeState((byte) 24);
        } else {
            GameCanvas.changeState((byte) 14);
        }
    }

    final void handleInput(int key) {
        // During the result any key can close it once 10 frames have passed.
        if (menuState == 6) {
            if (frame > 10) {
                finish();
            }
            return;
        }
        // Key 48 toggles auto in every other phase, even while a list or the target marker is
        // open.
        if (key == 48) {
            auto = !auto;
            return;
        }
        switch (menuState) {
            case 1:
                commandKey(key);
                break;
            case 2:
            case 3:
                listKey(key);
                break;
            case 4:
                targetKey(key);
                break;
            default:
                break;
        }
    }

    /** -1 for the keys that move a cursor back (up, left), 1 for those that move it on (down, right), else 0. */
    private static int step(int key) {
        // The digit keys 2 and 4 step back, 8 and 6 step on, alongside the negative direction
        // codes.
        switch (key) {
            case -1:
            case 50:
            case -3:
            case 52:
                return -1;
            case -2:
            case 56:
            case -4:
            case 54:
                return 1;
            default:
                return 0;
        }
    }

    private void commandKey(int key) {
        if (step(key) != 0) {
            // Adding the length keeps the remainder positive: cursor 0 stepping back gives
            // (0+4-1)%4 = 3.
            cursor = (cursor + COMMANDS.length + step(key)) % COMMANDS.length;
            return;
        }
        switch (key) {
            case -5:
            case -6:
            // Confirm is -5, -6 or the digit 5.
            case 53:
                switch (cursor) {
                    case 0:
                        skill = GameEngine.skills[0];
                        item = null;
                        openTargets(enemies);
                        break;
                    case 1:
                        openList(actor.skillIds == null ? new int[0] : toInts(actor.skillIds), 2);
                        break;
                    case 2:
                        if (itemsDisabled) {
                            GameCanvas.showMessage(new String[]{"此战斗不能使用物品"});
                            break;
                        }
                        GameEngine.syncBagLists();
                        int[] ids = new int[GameEngine.consumeBag.size()];
                        for (int i = 0; i < ids.length; i++) {
                            // The second byte of each consume-bag entry is the item id.
                            // syncBagLists runs first so the list is current.
                            ids[i] = ((byte[]) GameEngine.consumeBag.elementAt(i))[1];
                        }
                        openList(ids, 3);
                        break;
                    default:
                        // The next update chooses this hero's action, since phase 1 stays open
                        // with auto on.
                        auto = true;
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void openList(int[] ids, int phase) {
        // An empty list shows a notice and leaves the command phase open.
        if (ids.length == 0) {
            GameCanvas.showMessage(new String[]{phase == 2 ? "没有可用的技能" : "没有物品"});
            return;
        }
        listIds = ids;
        listTop = 0;
        cursor = 0;
        // Skills open pane 9 and items pane 11 for the description.
        screenId = phase == 2 ? 9 : 11;
        phase(phase);
    }

    private void listKey(int key) {
        switch (key) {
            case -1:
            case 50:
                cursor = cursor == 0 ? listIds.length - 1 : cursor - 1;
                break;
            case -2:
            case 56:
                cursor = (cursor + 1) % listIds.length;
                break;
            case -7:
                backToCommands();
                break;
            case -5:
            case -6:
            case 53:
                if (menuState == 2) {
                    Skill pick = GameEngine.skills[listIds[cursor]];
                    if (!engine.canCastSkill(actor, pick, true)) {
                        GameCanvas.showMessage(new String[]{pick.mpCost > 0 ? "内力不足" : "怒气不足"});
                        break;
                    }
                    skill = pick;
                    item = null;
                    // Target types of 3 and above, except 5 and 10, aim at enemies; the rest aim
                    // at the party.
                    openTargets(pick.targetType >= 3 && pick.targetType != 5 && pick.targetType != 10 ? enemies : members);
                } else {
                    itemId = listIds[cursor];
                    item = GameEngine.items[itemId];
                    if (item.useCondition == 0) {
                        GameCanvas.showMessage(new String[]{"任务物品不可使用！"});
                        break;
                    }
                    // Revive items skip the usability check, since they only make sense on the
                    // fallen.
                    if (item.effectType != 4 && !engine.canUseItemOnAnyone(item)) {
                        break;
                    }
                    openTargets(members);
                }
                break;
            default:
                break;
        }
        // Keeps the cursor in the five visible rows: with cursor 7 and top 0, top becomes 3,
        // showing rows 3 to 7. Wrapping to 0 brings top back to 0.
        listTop = Math.max(0, Math.min(listTop, cursor));
        if (cursor >= listTop + 5) {
            listTop = cursor - 4;
        }
    }

    private void backToCommands() {
        screenId = 0;
        cursor = 0;
        phase(1);
    }

    /** Party-wide and enemy-wide skills need no choice; others choose one fighter of the side. */
    private void openTargets(Hero2[] side) {
        screenId = 0;
        // Party-wide and enemy-wide skills act at once on the living of that side, with no target
        // phase.
        if (item == null && (skill.targetType == 2 || skill.targetType == 4)) {
            targets = alive(side);
            startAction();
            return;
        }
        targets = side;
        cursor = 0;
        // The cursor starts on the first living fighter, or on slot 0 when reviving. It never goes
        // past the last slot, even when all are down.
        while (cursor < side.length - 1 && !side[cursor].isAlive && !(reviving())) {
            cursor++;
        }
        phase(4);
    }

    private boolean reviving() {
        return item != null ? item.effectType == 4 : skill.cureType == 1;
    }

    private void targetKey(int key) {
        if (step(key) != 0) {
            cursor = (cursor + targets.length + step(key)) % targets.length;
            return;
        }
        switch (key) {
            case -7:
                backToCommands();
                break;
            case -5:
            case -6:
            case 53:
                // A fallen fighter can be chosen only by a reviving skill or item. Otherwise
                // confirm is ignored.
                if (!targets[cursor].isAlive && !reviving()) {
                    break;
                }
                targets = new Hero2[]{targets[cursor]};
                startAction();
                break;
            default:
                break;
        }
    }

    final void paint() {
        if (members == null) {
            return;
        }
        int cx = TileMap.cameraX;
        int cy = TileMap.cameraY;
        int style = GameEngine.tileMap.styleIndex;
        // Positions are in world space, offset by the camera. The map style picks the background,
        // wrapped by the table length.
        SpriteManager.addImageItem(backgroundImages[style % backgroundImages.length], cx, cy, 20, (byte) 0, 1);
        for (int i = 0; i < enemies.length; i++) {
            Hero2 enemy = enemies[i];
            if (enemy.isAlive && enemyImages[i] != -1) {
                // The draw layer follows drawY + 30, so fighters lower on the screen cover those
                // above.
                SpriteManager.addImageItem(enemyImages[i], enemy.drawX, enemy.drawY, 36, (byte) 0, enemy.drawY + 30);
            }
            if (enemy.isAlive) {
                drawBar(enemy, enemy.drawX, enemy.drawY + 4);
            }
        }
        for (int i = 0; i < members.length; i++) {
            Hero2 hero = members[i];
            SpriteManager.addImageItem(183 + hero.job, hero.drawX, hero.drawY, 36, (byte) (hero.isAlive ? 1 : 0), hero.drawY + 30);
            drawBar(hero, hero.drawX, hero.drawY + 4);
        }
        // Actor effects are queued after the fighters and before the panels at layer 3000 and up.
        ActorManager.update();
        drawPanel(cx + 4, cy + 246, 232, 70, 3000);
        for (int i = 0; i < members.length; i++) {
            Hero2 hero = members[i];
            int y = cy + 252 + i * 20;
            SpriteManager.addTextItem((byte) 4, hero.name + " " + hero.hp + "/" + hero.maxHp + " 内" + hero.mp, cx + 120, y, 20,
                    hero == actor && menuState >= 1 && menuState <= 4 ? 0xFFFF00 : 0xFFFFC6, 3001);
        }
        SpriteManager.addTextItem((byte) 4, "怒" + Hero2.rage + (auto ? " 自动" : ""), cx + 10, cy + 252, 20, 0xFF8080, 3001);
        switch (menuState) {
            case 1:
                for (int i = 0; i < COMMANDS.length; i++) {
                    SpriteManager.addTextItem((byte) 4, COMMANDS[i], cx + 10 + (i % 2) * 50, cy + 272 + (i / 2) * 20, 20,
                            i == cursor ? 0xFFFF00 : 0xFFFFFF, 3001);
                }
                break;
            case 2:
            case 3:
                drawPanel(cx + 20, cy + 120, 200, 120, 3002);
                // At most five rows are shown, starting at listTop, 22 pixels apart.
                for (int i = listTop; i < listIds.length && i < listTop + 5; i++) {
                    String name = menuState == 2 ? GameEngine.skills[listIds[i]].name : GameEngine.items[listIds[i]].name;
                    SpriteManager.addTextItem((byte) 4, name, cx + 30, cy + 126 + (i - listTop) * 22, 20, i == cursor ? 0xFFFF00 : 0xFFFFFF, 3003);
                }
                String description = menuState == 2 ? GameEngine.skillDescription(GameEngine.skills[listIds[cursor]])
                        : GameEngine.itemDescription(GameEngine.items[listIds[cursor]]);
                if (description != null) {
                    // The description of the row under the cursor goes to the canvas notice, split
                    // by GameCanvas.splitText with 8.
                    GameCanvas.instance.noticeLines = GameCanvas.splitText(description, 8);
                }
                break;
            case 4:
                Hero2 target = targets[cursor];
                SpriteManager.addImageItem(253, target.centerX, target.drawY - 40, 36, (byte) 0, 3003);
                break;
            default:
                break;
        }
        if (message != null && messageTimer > 0) {
            // The panel grows 20 pixels per message line.
            drawPanel(cx + 20, cy + 40, 200, 8 + message.length * 20, 3004);
            for (int i = 0; i < message.length; i++) {
                SpriteManager.addTextItem((byte) 4, message[i], cx + 120, cy + 46 + i * 20, 17, 0xFFFFFF, 3005);
            }
        }
    }

    private void drawBar(Hero2 fighter, int x, int y) {
        SpriteManager.addRectItem((byte) 1, x, y, 32, 3, true, 20, 0x400000, 2999);
        // Bar width is 32 * hp / maxHp: 50 of 200 gives 8 pixels. The Math.max guards a zero max.
        SpriteManager.addRectItem((byte) 1, x, y, 32 * fighter.hp / Math.max(1, fighter.maxHp), 3, true, 20, 0xFF2020, 3000);
        if (!simpleHpBar) {
            SpriteManager.addTextItem((byte) 4, fighter.hp + "", x, y + 4, 20, 0xFFFFFF, 3000);
        }
    }

    private void say(Vector lines) {
        String[] text = new String[lines.size()];
        lines.copyInto(text);
        say(text);
    }

    private void say(String[] lines) {
        // An empty list keeps the previous message and timer.
        if (lines.length > 0) {
            message = lines;
            messageTimer = 30;
        }
    }

    private boolean isHero(Hero2 fighter) {
        // Compares by identity with this battle's party.
        for (int i = 0; i < members.length; i++) {
            if (members[i] == fighter) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null when the whole side has fallen, which is the end test in checkEnd and isActive.
     */
    private static Hero2 firstAlive(Hero2[] side) {
        for (int i = 0; i < side.length; i++) {
            if (side[i].isAlive) {
                return side[i];
            }
        }
        return null;
    }

    /**
     * Can return an empty array when no one on the side stands.
     */
    private static Hero2[] alive(Hero2[] side) {
        Vector list = new Vector();
        for (int i = 0; i < side.length; i++) {
            if (side[i].isAlive) {
                list.addElement(side[i]);
            }
        }
        Hero2[] result = new Hero2[list.size()];
        list.copyInto(result);
        return result;
    }

    private static int[] toInts(byte[] ids) {
        int[] result = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            result[i] = ids[i];
        }
        return result;
    }
}
