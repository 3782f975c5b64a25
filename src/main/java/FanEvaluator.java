/**
 * Fan checks for the winner (Table.winnerSeat), read from Table.winTiles: four sets in slots 0-11
 * and the pair in 12-13. Suits 0, 1 and 2 are characters, bamboo and dots; honours 30-33 are the
 * winds and 34-36 the red, green and white dragons. A matched fan clears, in fanAllowed, the
 * MCR fan numbers it excludes, and a check whose own flag is cleared does not match.
 */
public final class FanEvaluator
{

    /**
     * Bit n stands for tile code n, so bits 30-36 cover the seven honours; only() tests a hand's
     * codes against masks built this way.
     */
    private static final long HONOURS = 0x7FL << 30;

    private Table t;

    /**
     * Holds the array that t.winTiles referred to when this evaluator was built, so every check
     * reads what Table writes into that array.
     */
    private int w[];

    /**
     * Set while isChickenHand tries every other fan, so that no flag is cleared.
     */
    private boolean dryRun;

    public FanEvaluator(Table t)
    {
        this.t = t;
        w = t.winTiles;
    }

    /**
     * Knitted hand: 14 different tiles, the suited ones from 147, 258 and 369 in three different
     * suits.
     */
    public boolean isKnittedHand(int seat)
    {
        // One rank class per suit, the rank % 3 of its tiles, and -1 until that suit is seen;
        // ranks 0, 3 and 6 (147) give class 0.
        int c[] = {-1, -1, -1};
        for (int i = 0; i < 14; i++)
        {
            int x = t.hands[i][seat];
            // Fails on any meld, an empty slot, a tile held twice, or a suited tile outside its
            // suit's class; e.g. 14 (rank 4, class 1) after 10 (class 0) ends the check.
            if (t.meldSlots[seat] > 0 || x < 0 || t.countTile(seat, x, 0, 13) > 1
                    || x < 30 && c[x / 10] >= 0 && c[x / 10] != x % 10 % 3)
            {
                return false;
            }
            if (x < 30) c[x / 10] = x % 10 % 3;
        }
        // The three classes must differ pairwise; two suits never seen would both still be -1 and
        // fail here.
        if (c[0] == c[1] || c[1] == c[2] || c[0] == c[2])
        {
            return false;
        }
        // Once this flag is set, fan() rejects every set-based check, since winTiles does not
        // describe such a hand.
        t.scatteredHand = true;
        return true;
    }

    public boolean isSevenStarsUnrelated()
    {
        int n = 0;
        for (int i = 0; i < 14; i++)
        {
            // Only the number of honour tiles is tested here, against seven.
            if (t.hands[i][t.winnerSeat] >= 30) n++;
        }
        return n == 7;
    }

    public boolean isConnectedSevenPairs()
    {
        int s = t.winnerSeat;
        // 99 is above every tile code, so the first tile always lowers m; a negative slot makes m
        // negative and the hand fails.
        int m = 99;
        for (int i = 0; i < 14; i++)
        {
            m = Math.min(m, t.hands[i][s]);
        }
        // The lowest tile must be suited with rank 0-2, so that m + 6 stays in its suit; e.g. m =
        // 22 runs from 22 to 28.
        boolean hit = m >= 0 && m < 30 && m % 10 < 3;
        for (int k = 0; hit && k < 7; k++)
        {
            // Each of the seven consecutive codes must be held exactly twice across the 14 slots;
            // the loop stops at the first miss.
            hit = t.countTile(s, m + k, 0, 13) == 2;
        }
        return hit;
    }

    public boolean isBigFourWinds()
    {
        // occurs counts the triplet entries that are winds (30-33); all four must be winds.
        return fan(1, occurs(t.getTriplets(), 30, 33) == 4, new int[] {38, 48, 73});
    }

    public boolean isBigThreeDragons()
    {
        return fan(2, occurs(t.getTriplets(), 34, 36) == 3, new int[] {54, 59});
    }

    public boolean isAllGreen()
    {
        // Bits 1, 2, 3, 5 and 7 of suit 1 (codes 11, 12, 13, 15, 17) and code 35, the green
        // dragon.
        return fan(3, only(0xAEL << 10 | 1L << 35), new int[] {49});
    }

    /**
     * Concealed, one suit, and without the winning tile exactly 1112345678999.
     */
    public boolean isNineGates()
    {
        boolean hit = t.meldSlots[t.winnerSeat] == 0 && oneSuit(kinds());
        for (int r = 0; hit && r < 9; r++)
        {
            // x walks ranks 0-8 of the suit of w[0], which oneSuit has already made the hand's
            // only suit.
            int x = w[0] / 10 * 10 + r;
            // With the winning tile taken off its own count, ranks 0 and 8 (r % 8 == 0) must show
            // 3 and each rank between must show 1; e.g. winning on a rank-4 tile held twice counts
            // 1.
            hit = t.countTile(5, x, 0, 13) - (x == win() ? 1 : 0) == (r % 8 == 0 ? 3 : 1);
        }
        return fan(4, hit, new int[] {22, 56, 62, 73, 75, 76, 78, 79});
    }

    public boolean isFourKongs(int seat)
    {
        // Concealed (-1) and exposed (-10) kong markers among the seat's melds are counted
        // together.
        return fan(5, count(seat, -1) + count(seat, -10) == 4, new int[] {17, 48, 53, 57, 67, 74, 79});
    }

    public boolean isAllTerminals()
    {
        // ranks(0x101) sets ranks 0 and 8 of all three suits: codes 0, 8, 10, 18, 20 and 28.
        return fan(8, only(ranks(0x101)), new int[] {18, 32, 48, 55, 65, 73, 76});
    }

    public boolean isLittleFourWinds()
    {
        return fan(9, occurs(t.getTriplets(), 30, 33) == 3 && w[12] >= 30 && w[12] <= 33, new int[] {38, 73});
    }

    public boolean isLittleThreeDragons()
    {
        return fan(10, occurs(t.getTriplets(), 34, 36) == 2 && w[12] >= 34, new int[] {54, 59});
    }

    public boolean isAllHonors()
    {
        return fan(11, only(HONOURS), new int[] {18, 48, 55, 73});
    }

    public boolean isFourConcealedPungs()
    {
        return fan(12, concealedPungs() == 4, new int[] {33, 48, 56, 62, 66});
    }

    public boolean isPureTerminalChows()
    {
        int a[] = t.getSequences();
        // Two 123 and two 789 chows of one suit make four pairs six apart; the pair must be a
        // rank-4 tile, and all rank-0 chows must lie in the pair's suit. E.g. starts 11, 11, 17,
        // 17 with pair 14.
        return fan(13, pairs(a, 6) == 4 && fivePair() && suits(a, 0) == 1 << w[12] / 10,
                new int[] {22, 63, 69, 72, 75, 76});
    }

    public boolean isQuadrupleChow()
    {
        // pairs counts ordered pairs, so four equal chow starts give 4 × 3 = 12 and three give 3 ×
        // 2 = 6.
        return fan(14, pairs(t.getSequences(), 0) == 12, new int[] {23, 24, 64, 69});
    }

    public boolean isFourPureShiftedPungs()
    {
        // Four pungs of one suit climbing one rank at a time, e.g. 21, 22, 23, 24.
        return fan(15, shifted(t.getTriplets(), 4, 1), new int[] {23, 24, 48});
    }

    public boolean isFourPureShiftedChows()
    {
        int a[] = t.getSequences();
        // Chow starts climbing by one rank or by two, e.g. 0, 1, 2, 3 or 0, 2, 4, 6.
        return fan(16, shifted(a, 4, 1) || shifted(a, 4, 2), new int[] {30, 71, 72});
    }

    public boolean isThreeKongs(int seat)
    {
        return fan(17, count(seat, -1) + count(seat, -10) == 3, new int[] {53, 57, 67, 74});
    }

    public boolean isAllTerminalsAndHonors()
    {
        return fan(18, only(ranks(0x101) | HONOURS), new int[] {48, 55, 73});
    }

    public boolean isAllEvenPungs()
    {
        // No chows, and every tile of rank 1, 3, 5 or 7 (mask 0xAA).
        return fan(21, t.countSequences() == 0 && only(ranks(0xAA)), new int[] {48, 68, 76});
    }

    public boolean isFullFlush()
    {
        return fan(22, oneSuit(kinds()), new int[] {75, 76});
    }

    public boolean isPureTripleChow()
    {
        return fan(23, pairs(t.getSequences(), 0) == 6, new int[] {24, 69});
    }

    public boolean isPureShiftedPungs()
    {
        return fan(24, shifted(t.getTriplets(), 3, 1), null);
    }

    /**
     * Mask 0x1C0 keeps ranks 6-8; the middle and lower checks below use 0x38 (ranks 3-5) and 0x7
     * (ranks 0-2).
     */
    public boolean isUpperTiles()
    {
        return fan(25, only(ranks(0x1C0)), new int[] {36, 76});
    }

    public boolean isMiddleTiles()
    {
        return fan(26, only(ranks(0x38)), new int[] {68, 76});
    }

    public boolean isLowerTiles()
    {
        return fan(27, only(ranks(0x7)), new int[] {37, 76});
    }

    public boolean isPureStraight()
    {
        // Three chow starts three ranks apart in one suit, e.g. 20, 23, 26.
        return fan(28, shifted(t.getSequences(), 3, 3), new int[] {71, 72});
    }

    public boolean isThreeSuitedTerminalChows()
    {
        int a[] = t.getSequences();
        // A 123 and a 789 in each of two suits give two pairs; the rank-0 chows must lie in
        // exactly the two suits other than the pair's, and the pair must be a rank-4 tile.
        return fan(29, pairs(a, 6) == 2 && fivePair() && suits(a, 0) == 7 - (1 << w[12] / 10),
                new int[] {63, 70, 72, 76});
    }

    public boolean isPureShiftedChows()
    {
        int a[] = t.getSequences();
        return fan(30, shifted(a, 3, 1) || shifted(a, 3, 2), null);
    }

    public boolean isAllFives()
    {
        // every(4): each set and the pair must contain rank 4.
        return fan(31, every(4), new int[] {68, 76});
    }

    public boolean isTriplePung()
    {
        // One rank held as a pung in all three suits.
        return fan(32, spread(t.getTriplets(), 0), new int[] {65});
    }

    public boolean isThreeConcealedPungs()
    {
        return fan(33, concealedPungs() == 3, new int[] {66});
    }

    public boolean isUpperFour()
    {
        return fan(36, only(ranks(0x1E0)), new int[] {76});
    }

    public boolean isLowerFour()
    {
        return fan(37, only(ranks(0xF)), new int[] {76});
    }

    public boolean isBigThreeWinds()
    {
        // Any three wind pungs match; only flag 38, which isBigFourWinds and isLittleFourWinds
        // clear when they match, keeps this from scoring beside them, so those two must run first.
        return fan(38, occurs(t.getTriplets(), 30, 33) == 3, null);
    }

    public boolean isMixedStraight()
    {
        return fan(39, spread(t.getSequences(), 3), null);
    }

    public boolean isReversibleTiles()
    {
        // Bamboo ranks 1, 3, 4, 5, 7, 8 (0x1BA), dots ranks 0-4, 7 and 8 (0x19F), and code 36, the
        // white dragon.
        return fan(40, only(0x1BAL << 10 | 0x19FL << 20 | 1L << 36), new int[] {75});
    }

    public boolean isMixedTripleChow()
    {
        return fan(41, spread(t.getSequences(), 0), new int[] {70});
    }

    public boolean isMixedShiftedPungs()
    {
        return fan(42, spread(t.getTriplets(), 1), null);
    }

    /**
     * No other fan, self-draw included.
     */
    public boolean isChickenHand()
    {
        int s = t.winnerSeat;
        dryRun = true;
        // fan() still reads fanAllowed during the dry run, so a fan already excluded does not
        // count; the chain stops at the first check that matches.
        boolean any = t.selfDraw || isBigFourWinds() || isBigThreeDragons() || isAllGreen() || isNineGates()
                || isFourKongs(s) || isAllTerminals() || isLittleFourWinds() || isLittleThreeDragons()
                || isAllHonors() || isFourConcealedPungs() || isPureTerminalChows() || isQuadrupleChow()
                || isFourPureShiftedPungs() || isFourPureShiftedChows() || isThreeKongs(s)
                || isAllTerminalsAndHonors() || isAllEvenPungs() || isFullFlush() || isPureTripleChow()
                || isPureShiftedPungs() || isUpperTiles() || isMiddleTiles() || isLowerTiles()
                || isPureStraight() || isThreeSuitedTerminalChows() || isPureShiftedChows() || isAllFives()
                || isTriplePung() || isThreeConcealedPungs() || isUpperFour() || isLowerFour()
                || isBigThreeWinds() || isMixedStraight() || isReversibleTiles() || isMixedTripleChow()
                || isMixedShiftedPungs() || isLastTileClaim() || isAllPungs() || isHalfFlush()
                || isMixedShiftedChows() || isAllTypes() || isMeldedHand() || isTwoConcealedKongs()
                || isTwoDragonPungs() || isOutsideHand() || isTwoMeldedKongs() || isLastTile()
                || isDragonPung() || isConcealedHand() || isAllChows() || isTileHog() || isDoublePung()
                || isTwoConcealedPungs() || isConcealedKong() || isAllSimples() || pureDoubleChowFan() > 0
                || mixedDoubleChowFan() > 0 || isShortStraight() || twoTerminalChowsFan() > 0
                || terminalPungFan() > 0 || meldedKongCount() > 0 || isOneVoidedSuit() || isNoHonors()
                || isClosedWait() || isSingleWait();
        // Cleared before the final fan() call so that later calls clear flags again; fan 43
        // excludes nothing anyway.
        dryRun = false;
        return fan(43, !any, null);
    }

    /**
     * MCR meaning: won on the discard of the last tile before the wall stops.
     */
    public boolean isLastTileClaim()
    {
        // deck[0] and the two seats' discard counts (row 0 of discards, as isLastTile reads it)
        // decide whether the wall is at its end; any one of the three limits suffices.
        boolean last = t.deck[0] <= 10 || t.discards[0][0] > 27 || t.discards[0][1] > 27;
        return fan(45, !t.selfDraw && last, null);
    }

    /**
     * Table has no way to win on a tile added to a kong.
     */
    public boolean isRobbingTheKong()
    {
        return false;
    }

    public boolean isAllPungs()
    {
        return fan(48, t.countSequences() == 0, null);
    }

    public boolean isHalfFlush()
    {
        // Subtracting 8 removes the honours bit, so honours must be present: kinds() 9 (characters
        // and honours) gives 1 and matches, while 1 alone gives -7 and fails.
        return fan(49, oneSuit(kinds() - 8), null);
    }

    public boolean isMixedShiftedChows()
    {
        return fan(50, spread(t.getSequences(), 1), null);
    }

    public boolean isAllTypes()
    {
        // kinds() 15 means all three suits and honours are present; at least one wind and one
        // dragon must then appear among the 14 tiles.
        return fan(51, kinds() == 15 && occurs(w, 30, 33) > 0 && occurs(w, 34, 36) > 0, null);
    }

    public boolean isMeldedHand()
    {
        int s = t.winnerSeat;
        // Twelve meld slots mean all four sets were melded; none may be a concealed kong, and the
        // win must come from a discard.
        return fan(52, t.meldSlots[s] == 12 && count(s, -1) == 0 && !t.selfDraw, new int[] {79});
    }

    public boolean isTwoConcealedKongs()
    {
        return fan(53, count(t.winnerSeat, -1) == 2, new int[] {66, 67});
    }

    public boolean isTwoDragonPungs()
    {
        return fan(54, occurs(t.getTriplets(), 34, 36) == 2, new int[] {59});
    }

    public boolean isOutsideHand()
    {
        return fan(55, every(-1), null);
    }

    public boolean isFullyConcealed()
    {
        return fan(56, closed() && t.selfDraw, new int[] {62, 80});
    }

    public boolean isTwoMeldedKongs()
    {
        return fan(57, count(t.winnerSeat, -10) == 2, new int[] {74});
    }

    /**
     * The other three copies of the winning tile lie in the discards or in exposed melds. A
     * winning discard is still in its discarder's row.
     */
    public boolean isLastTile()
    {
        int x = win();
        // Starting at -1 on a discard win discounts the winning tile still lying in the
        // discarder's row.
        int n = t.selfDraw ? 0 : -1;
        for (int s = 0; s < 2; s++)
        {
            // Searches the meld slots of each of the two seats, then that seat's discards from row
            // 1 up to the count kept in row 0.
            n += t.countTile(s, x, 0, t.meldSlots[s] - 1);
            for (int i = 1; i <= t.discards[0][s]; i++)
            {
                if (t.discards[i][s] == x) n++;
            }
        }
        return fan(58, n == 3, null);
    }

    public boolean isDragonPung()
    {
        return fan(59, occurs(t.getTriplets(), 34, 36) > 0, null);
    }

    public boolean isConcealedHand()
    {
        return fan(62, closed() && !t.selfDraw, null);
    }

    public boolean isAllChows()
    {
        // Four chows and a suited pair; an honour pair (30 or more) fails.
        return fan(63, t.countSequences() == 4 && w[12] < 30, new int[] {76});
    }

    public boolean isTileHog()
    {
        boolean hit = false;
        for (int i = 0; i < 14; i++)
        {
            // Any code counted four times across the 14 slots matches, whether or not the four
            // form a kong.
            hit |= t.countTile(5, w[i], 0, 13) == 4;
        }
        return fan(64, hit, null);
    }

    public boolean isDoublePung()
    {
        int a[] = t.getTriplets();
        // Same-rank pungs in two suits: a difference of 10 pairs adjacent suits, and 20 pairs
        // characters with dots.
        return fan(65, pairs(a, 10) + pairs(a, 20) > 0, null);
    }

    public boolean isTwoConcealedPungs()
    {
        return fan(66, concealedPungs() == 2, null);
    }

    public boolean isConcealedKong()
    {
        return fan(67, count(t.winnerSeat, -1) == 1, null);
    }

    public boolean isAllSimples()
    {
        return fan(68, only(ranks(0xFE)), new int[] {76});
    }

    public int pureDoubleChowFan()
    {
        // Halving turns ordered pairs back into pairs of equal chows: two equal starts give 2, so
        // 1; two such pairs give 4, so 2.
        return t.fanAllowed[69] ? pairs(t.getSequences(), 0) / 2 : 0;
    }

    public int mixedDoubleChowFan()
    {
        int a[] = t.getSequences();
        // One point per pair of chows of the same rank in two suits.
        return t.fanAllowed[70] ? pairs(a, 10) + pairs(a, 20) : 0;
    }

    public boolean isShortStraight()
    {
        return fan(71, pairs(t.getSequences(), 3) > 0, null);
    }

    /**
     * A chow start six ranks above another in its suit is always 789 over 123.
     */
    public int twoTerminalChowsFan()
    {
        // Each 123 and 789 combination in one suit counts once, since pairs only takes the higher
        // start as the second entry.
        return t.fanAllowed[72] ? pairs(t.getSequences(), 6) : 0;
    }

    /**
     * Pungs of 1 or 9, plus wind pungs when fewer than three (Table scores no seat or round wind).
     */
    public int terminalPungFan()
    {
        int a[] = t.getTriplets();
        int n = 0;
        for (int i = 0; i < 4; i++)
        {
            // Suited pungs of rank 0 or 8 (x % 10 % 8 == 0) count, as does a wind pung while the
            // hand has fewer than three.
            if (a[i] >= 0 && a[i] < 30 && a[i] % 10 % 8 == 0 || a[i] >= 30 && a[i] <= 33 && occurs(a, 30, 33) < 3)
            {
                n++;
            }
        }
        // The flag is read only after counting, so an excluded fan still runs the loop and then
        // returns 0.
        return t.fanAllowed[73] ? n : 0;
    }

    public int meldedKongCount()
    {
        return t.fanAllowed[74] ? count(t.winnerSeat, -10) : 0;
    }

    public boolean isOneVoidedSuit()
    {
        // Exactly two of the three suit bits must be set: 3, 5 or 6.
        int k = kinds() & 7;
        return fan(75, k == 3 || k == 5 || k == 6, null);
    }

    public boolean isNoHonors()
    {
        // With bit 3 (honours) clear, kinds() is below 8.
        return fan(76, kinds() < 8, null);
    }

    /**
     * The winning tile, held once, is the middle of a concealed chow.
     */
    public boolean isClosedWait()
    {
        boolean hit = false;
        for (int i = t.meldSlots[t.winnerSeat]; i < 12; i += 3)
        {
            // Walks only the concealed sets, which start at the first slot after the melds; the
            // middle tile is the winning tile and the first differs, so the set is a chow and not
            // a pung.
            hit |= w[i + 1] == win() && w[i] != win();
        }
        return fan(78, hit && waitCode() == 2, null);
    }

    public boolean isSingleWait()
    {
        return fan(79, waitCode() == 1 && w[12] == win(), null);
    }

    /**
     * winTiles is only an arrangement for a hand of sets, so the special hands match nothing here.
     */
    private boolean fan(int n, boolean hit, int off[])
    {
        // A special-hand flag turns off every check, whatever was found.
        hit &= t.fanAllowed[n] && !t.sevenPairs && !t.scatteredHand && !t.thirteenOrphans;
        // Exclusions apply only to a real match outside a dry run; off is null for fans that
        // exclude nothing.
        for (int i = 0; hit && !dryRun && off != null && i < off.length; i++)
        {
            t.fanAllowed[off[i]] = false;
        }
        return hit;
    }

    private int win()
    {
        // The tile that completed the hand: the last draw on a self-draw, otherwise the claimed
        // discard.
        return t.selfDraw ? t.lastDrawTile : t.winCandidate;
    }

    private int waitCode()
    {
        return t.selfDraw ? t.winSlotB : t.winSlotA;
    }

    /**
     * Counts the kong marker (-1 concealed, -10 exposed) among the seat's melds.
     */
    private int count(int seat, int marker)
    {
        return t.countTile(seat, marker, 0, t.meldSlots[seat] - 1);
    }

    private boolean closed()
    {
        // The hand counts as closed when its only melds are concealed kongs, three slots each;
        // e.g. one concealed kong gives meldSlots 3.
        return t.meldSlots[t.winnerSeat] == 3 * count(t.winnerSeat, -1);
    }

    /**
     * Concealed kongs plus concealed pungs. A pung the winning discard completed is exposed.
     */
    private int concealedPungs()
    {
        int s = t.winnerSeat;
        int n = count(s, -1);
        for (int i = t.meldSlots[s]; i < 12; i += 3)
        {
            // A concealed set whose first two tiles are equal is a pung; it counts unless a
            // discard supplied its tile while waitCode() is 3, which marks the pung exposed.
            if (w[i] == w[i + 1] && (t.selfDraw || w[i] != win() || waitCode() != 3)) n++;
        }
        return n;
    }

    private boolean fivePair()
    {
        return w[12] < 30 && w[12] % 10 == 4;
    }

    /**
     * Bit s is set for each suit s in the hand, bit 3 for honours.
     */
    private int kinds()
    {
        int m = 0;
        for (int i = 0; i < 14; i++)
        {
            // Integer division sends suits 0-2 to bits 0-2 and honours (30-36) to bit 3.
            m |= 1 << w[i] / 10;
        }
        return m;
    }

    /**
     * The kinds() bits hold one suit and no honours.
     */
    private static boolean oneSuit(int k)
    {
        return k == 1 || k == 2 || k == 4;
    }

    private static long ranks(long m)
    {
        // Repeats a rank mask at bit offsets 0, 10 and 20, one copy per suit.
        return m | m << 10 | m << 20;
    }

    /**
     * Every tile's code is a set bit of m.
     */
    private boolean only(long m)
    {
        for (int i = 0; i < 14; i++)
        {
            // Tests bit w[i] of m; the first code outside the mask ends the test.
            if ((m >> w[i] & 1) == 0) return false;
        }
        return true;
    }

    /**
     * Every set and the pair hold rank r (0-8), or a terminal or honour when r is -1.
     */
    private boolean every(int r)
    {
        for (int i = 0; i < 14; i += 3)
        {
            int x = w[i];
            // top is the set's highest rank: a chow has w[i + 1] = x + 1 and adds 2, while a pung
            // or the pair adds 0. E.g. 13, 14, 15 gives top 5.
            int top = x % 10 + (w[i + 1] - x) * 2;
            // For r = -1, a suited set fails unless it holds rank 0 or 8; otherwise a set fails if
            // it is honours or if its ranks, x % 10 up to top, skip r.
            if (r < 0 ? x < 30 && x % 10 > 0 && top < 8 : x >= 30 || x % 10 > r || top < r)
            {
                return false;
            }
        }
        return true;
    }

    private static int occurs(int a[], int lo, int hi)
    {
        int n = 0;
        for (int i = 0; i < a.length; i++)
        {
            if (a[i] >= lo && a[i] <= hi) n++;
        }
        return n;
    }

    /**
     * Ordered pairs of suited entries of a four-entry list where the second is d above the first:
     * d under 10 in the same suit, 10 or 20 the same rank in another suit.
     */
    private static int pairs(int a[], int d)
    {
        int n = 0;
        for (int i = 0; i < 16; i++)
        {
            // i runs over all 16 index pairs of the four entries; pairs of equal indices are
            // skipped.
            int x = a[i / 4];
            int y = a[i % 4];
            // The rank difference must also equal d % 10, so a small d stays inside one suit and a
            // d of 10 or 20 keeps the rank; y < 30 leaves honours out.
            if (i / 4 != i % 4 && x >= 0 && y < 30 && y - x == d && y % 10 - x % 10 == d % 10) n++;
        }
        return n;
    }

    /**
     * Some entry x starts x, x + step, ... (n entries) in one suit.
     */
    private static boolean shifted(int a[], int n, int step)
    {
        for (int i = 0; i < 4; i++)
        {
            int k = 1;
            // Counts how far the run continues from a[i]; e.g. with a[i] 21, entries 22 and 23
            // present and step 1, k reaches 3.
            while (k < n && occurs(a, a[i] + k * step, a[i] + k * step) > 0)
            {
                k++;
            }
            // The run must have n entries and start on a suited tile, so empty (-1) entries and
            // honour runs never match.
            if (k == n && a[i] >= 0 && a[i] < 30)
            {
                return true;
            }
        }
        return false;
    }

    private static int suits(int a[], int r)
    {
        int m = 0;
        for (int i = 0; i < a.length; i++)
        {
            // Only suited entries of rank r set their suit bit; a rank above 8 sets none.
            if (a[i] >= 0 && a[i] < 30 && a[i] % 10 == r) m |= 1 << a[i] / 10;
        }
        return m;
    }

    /**
     * Ranks r, r + step and r + 2 * step are found in three different suits, for some r.
     */
    private static boolean spread(int a[], int step)
    {
        for (int r = 0; r < 9; r++)
        {
            for (int i = 0; i < 9; i++)
            {
                // For each ordered pair of different suits (i / 3, i % 3), the third suit is 3
                // minus both; ranks r, r + step and r + 2 * step must fall in those suits in that
                // order. E.g. i = 5 tests suit 1 for r, suit 2 for r + step and suit 0 for r + 2 *
                // step.
                if (i / 3 != i % 3 && (suits(a, r) >> i / 3 & suits(a, r + step) >> i % 3
                        & suits(a, r + 2 * step) >> 3 - i / 3 - i % 3 & 1) != 0)
                {
                    return true;
                }
            }
        }
        return false;
    }
}
