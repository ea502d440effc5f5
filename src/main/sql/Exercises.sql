-- Bundled database Exercises.sqlite (version 10), built with: sqlite3 Exercises.sqlite < Exercises.sql
BEGIN TRANSACTION;

-- Exercise catalogue
CREATE TABLE Exercise (id INTEGER PRIMARY KEY AUTOINCREMENT, serverId INTEGER, ownerId INTEGER,
  name TEXT, shortName TEXT, orderNumber INTEGER, setup TEXT, instructions TEXT, comments TEXT,
  imageName TEXT, jpegImageLastFetchDate TEXT, gifImageLastFetchDate TEXT);
CREATE TABLE CustomExercise (id INTEGER PRIMARY KEY AUTOINCREMENT, serverId INTEGER, ownerId INTEGER,
  name TEXT, shortName TEXT, orderNumber INTEGER, setup TEXT, instructions TEXT, comments TEXT,
  imageName TEXT, jpegImageLastFetchDate TEXT, gifImageLastFetchDate TEXT);
CREATE TABLE Keywords    (id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT, Category_id INTEGER);
CREATE TABLE Equipment   (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, description TEXT, Category_id INTEGER);
CREATE TABLE Muscles     (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, description TEXT, Category_id INTEGER);
CREATE TABLE Environment (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, description TEXT, Category_id INTEGER);
CREATE TABLE Exercise_has_Environment       (Exercise_id INTEGER, Environment_id INTEGER, Category_id INTEGER);
CREATE TABLE Exercise_has_Equipment         (Exercise_id INTEGER, Equipment_id INTEGER,   Category_id INTEGER);
CREATE TABLE Exercise_has_Keywords          (Exercise_id INTEGER, Keywords_id INTEGER,    Category_id INTEGER);
CREATE TABLE Exercise_has_PrimaryMuscles    (Exercise_id INTEGER, Muscles_id INTEGER,     Category_id INTEGER);
CREATE TABLE Exercise_has_SupportingMuscles (Exercise_id INTEGER, Muscles_id INTEGER,     Category_id INTEGER);
CREATE TABLE CustomExercise_has_Environment       (Exercise_id INTEGER, Environment_id INTEGER, Category_id INTEGER);
CREATE TABLE CustomExercise_has_Equipment         (Exercise_id INTEGER, Equipment_id INTEGER,   Category_id INTEGER);
CREATE TABLE CustomExercise_has_Keywords          (Exercise_id INTEGER, Keywords_id INTEGER,    Category_id INTEGER);
CREATE TABLE CustomExercise_has_PrimaryMuscles    (Exercise_id INTEGER, Muscles_id INTEGER,     Category_id INTEGER);
CREATE TABLE CustomExercise_has_SupportingMuscles (Exercise_id INTEGER, Muscles_id INTEGER,     Category_id INTEGER);

-- Workout tags
CREATE TABLE LibraryTagCategory (idLibraryTagCategory INTEGER PRIMARY KEY, description TEXT);
CREATE TABLE LibraryTag (idLibraryTag INTEGER PRIMARY KEY, idLibraryTagCategory INTEGER,
  name TEXT, description TEXT, ownerId INTEGER, orderNumber INTEGER);

-- Favourites and requests
CREATE TABLE Favorite               (Exercise_id INTEGER, synced INTEGER NOT NULL DEFAULT 0);
CREATE TABLE WorkoutFavorite        (Workout_id INTEGER,  synced INTEGER NOT NULL DEFAULT 0);
CREATE TABLE WorkoutRequestExercise (Exercise_id INTEGER);
CREATE TABLE WorkoutRequest         (Workout_id INTEGER);

-- Clients and their programs
CREATE TABLE Client (idClient INTEGER PRIMARY KEY, username TEXT, firstName TEXT, lastName TEXT,
  status TEXT, photo TEXT, currentProgram TEXT, lastAssessmentName TEXT, gender INTEGER,
  height REAL, weight REAL, dob TEXT, lastCompletedWorkoutDate TEXT, lastAssessmentDate TEXT,
  nextAssessmentDate TEXT, isTemporaryPassword INTEGER, trainerName TEXT, trainerId INTEGER,
  programExpiryDate TEXT, avatarLastFetch TEXT);
CREATE TABLE ClientProgram (idClientProgram INTEGER PRIMARY KEY, name TEXT, trainerId INTEGER,
  clientId INTEGER, expiryDate TEXT, lastUpdate TEXT);
CREATE TABLE ClientWorkout (idClientWorkout INTEGER PRIMARY KEY, idClientProgram INTEGER, name TEXT,
  orderNumber INTEGER, trainerId INTEGER, trainerNote TEXT, link TEXT);
CREATE TABLE ClientExercise (idClientExercise INTEGER PRIMARY KEY, idClientWorkout INTEGER,
  idExercise INTEGER, ownerId INTEGER, orderNumber INTEGER, tempo TEXT, restTime INTEGER,
  superset INTEGER, trainerNote TEXT, totalAssignedSets INTEGER, totalAssignedWeight REAL, link TEXT);
CREATE TABLE ClientSet (idClientSet INTEGER PRIMARY KEY, idClientExercise INTEGER, idClientWorkout INTEGER,
  assignedReps INTEGER, assignedWeight REAL, assignedTime REAL, details TEXT);

-- Workouts recorded on the device, not yet sent
CREATE TABLE NotSyncedWorkout (idNotSyncedWorkout INTEGER PRIMARY KEY, idClientWorkout INTEGER,
  ownerId INTEGER, clientId INTEGER, name TEXT, totalDuration INTEGER, totalVolume REAL,
  totalSets INTEGER, orderNumber INTEGER, trainerNote TEXT, clientNote TEXT, createDate TEXT,
  completed INTEGER NOT NULL DEFAULT 0, endSession TEXT);
CREATE TABLE NotSyncedExercise (idNotSyncedExercise INTEGER PRIMARY KEY, idNotSyncedWorkout INTEGER,
  idExercise INTEGER, idClientExercise INTEGER, ownerId INTEGER, orderNumber INTEGER, tempo TEXT,
  restTime INTEGER, superset INTEGER, clientNote TEXT, totalAssignedSets INTEGER,
  totalCompletedSets INTEGER, clientFeedback TEXT);
CREATE TABLE NotSyncedSet (idNotSyncedSet INTEGER PRIMARY KEY, idNotSyncedExercise INTEGER,
  idNotSyncedWorkout INTEGER, assignedReps INTEGER, assignedWeight REAL, assignedTime REAL,
  details TEXT, completedReps INTEGER, completedWeight REAL, completedTime REAL, isComplete INTEGER);

-- Synced results
CREATE TABLE CompletedWorkout (idCompletedWorkout INTEGER PRIMARY KEY, idClientWorkout INTEGER,
  ownerId INTEGER, clientId INTEGER, name TEXT, totalDuration INTEGER, totalVolume REAL,
  totalSets INTEGER, orderNumber INTEGER, trainerNote TEXT, clientNote TEXT, followUpNote TEXT,
  createDate TEXT);
CREATE TABLE CompletedExercise (idCompletedExercise INTEGER PRIMARY KEY, idCompletedWorkout INTEGER,
  idExercise INTEGER, idClientExercise INTEGER, ownerId INTEGER, orderNumber INTEGER, tempo TEXT,
  restTime INTEGER, superset INTEGER, clientNote TEXT, totalAssignedSets INTEGER,
  totalCompletedSets INTEGER, clientFeedback TEXT);
CREATE TABLE CompletedSet (idCompletedSet INTEGER PRIMARY KEY, idCompletedExercise INTEGER,
  idCompletedWorkout INTEGER, assignedReps INTEGER, assignedWeight REAL, assignedTime REAL,
  details TEXT, completedReps INTEGER, completedWeight REAL, completedTime REAL);

-- Template workouts
CREATE TABLE Workout (idWorkout INTEGER PRIMARY KEY, serverId INTEGER, name TEXT,
  orderNumber INTEGER, ownerId INTEGER, trainerNote TEXT);
CREATE TABLE TemplateExercise (idTemplateExercise INTEGER PRIMARY KEY, idWorkout INTEGER,
  idExercise INTEGER, ownerId INTEGER, orderNumber INTEGER, tempo TEXT, restTime INTEGER,
  superset INTEGER, trainerNote TEXT, totalAssignedSets INTEGER, totalAssignedWeight REAL);
CREATE TABLE TemplateSet (idTemplateSet INTEGER PRIMARY KEY, idTemplateExercise INTEGER,
  idWorkout INTEGER, assignedReps INTEGER, assignedWeight REAL, assignedTime REAL, details TEXT);
CREATE TABLE Workout_has_LibraryTag (idWorkout INTEGER, idLibraryTag INTEGER,
  idLibraryTagCategory INTEGER, PRIMARY KEY (idWorkout, idLibraryTag));

-- Assignment rows with the exercise name; idExercise is the exercise serverId, ownerId > 0 means custom
CREATE VIEW AllClientExercisesInfoView AS
  SELECT x.*, COALESCE(c.name, e.name) AS name, COALESCE(c.shortName, e.shortName) AS shortName
  FROM ClientExercise x
  LEFT JOIN Exercise e       ON x.ownerId <= 0 AND e.serverId = x.idExercise
  LEFT JOIN CustomExercise c ON x.ownerId > 0  AND c.serverId = x.idExercise;
CREATE VIEW AllNotSyncedExercisesInfoView AS
  SELECT x.*, COALESCE(c.name, e.name) AS name, COALESCE(c.shortName, e.shortName) AS shortName
  FROM NotSyncedExercise x
  LEFT JOIN Exercise e       ON x.ownerId <= 0 AND e.serverId = x.idExercise
  LEFT JOIN CustomExercise c ON x.ownerId > 0  AND c.serverId = x.idExercise;
CREATE VIEW AllCompletedExercisesInfoView AS
  SELECT x.*, COALESCE(c.name, e.name) AS name, COALESCE(c.shortName, e.shortName) AS shortName
  FROM CompletedExercise x
  LEFT JOIN Exercise e       ON x.ownerId <= 0 AND e.serverId = x.idExercise
  LEFT JOIN CustomExercise c ON x.ownerId > 0  AND c.serverId = x.idExercise;
CREATE VIEW AllTemplateExercisesInfoView AS
  SELECT x.*, COALESCE(c.name, e.name) AS name, COALESCE(c.shortName, e.shortName) AS shortName
  FROM TemplateExercise x
  LEFT JOIN Exercise e       ON x.ownerId <= 0 AND e.serverId = x.idExercise
  LEFT JOIN CustomExercise c ON x.ownerId > 0  AND c.serverId = x.idExercise;

-- Map tables. Category_id is a TPExerciseMap.Category value; link rows repeat it.
-- 1 qualifiers, 10 force, 11 focus, 12 rootName, 26 organization, 27 FMSTest, 29 miscellaneous
INSERT INTO Keywords (id, keyword, Category_id) VALUES
  (60, 'Push', 10),
  (61, 'Pull', 10),
  (63, 'Static', 10),
  (65, 'Strength', 11),
  (100, 'Squat', 12),
  (101, 'Lunge', 12),
  (102, 'Press', 12),
  (103, 'Row', 12),
  (104, 'Hinge', 12),
  (105, 'Plank', 12),
  (106, 'Chop', 12),
  (107, 'Jump', 12),
  (108, 'Stretch', 12),
  (159, 'Rotation', 10),
  (160, 'Anti-Rotation', 10),
  (172, 'Each Side', 1),
  (185, 'Cardio', 11),
  (186, 'Flexibility', 11),
  (222, 'Partner Organization', 26),
  (240, 'Deep Squat', 27),
  (241, 'Hurdle Step', 27),
  (242, 'In-Line Lunge', 27),
  (243, 'Shoulder Mobility', 27),
  (244, 'Active Straight-Leg Raise', 27),
  (245, 'Trunk Stability Push-Up', 27),
  (246, 'Rotary Stability', 27),
  (291, 'Free', 29),
  (292, 'Hidden', 29),
  (294, 'Partner Free', 29),
  (312, 'Partner Organization', 26),
  (324, 'Partner Free', 29);

-- 14 basic, 15 Functional, 17 common, 18 machine, 19 gym
INSERT INTO Equipment (id, name, Category_id) VALUES
  (1, 'Bodyweight', 14),
  (2, 'Dumbbell', 14),
  (3, 'Barbell', 14),
  (4, 'Resistance Band', 15),
  (5, 'Exercise Mat', 17),
  (6, 'Bench', 19),
  (7, 'Cable Machine', 18),
  (8, 'Rowing Machine', 18);

-- 20 lowerLegs, 21 legs, 22 trunk, 23 upperBody, 24 arms, 25 wholeBody
INSERT INTO Muscles (id, name, Category_id) VALUES
  (1, 'Quadriceps', 21),
  (2, 'Hamstrings', 21),
  (3, 'Glutes', 21),
  (4, 'Hip Flexors', 21),
  (5, 'Calves', 20),
  (6, 'Abdominals', 22),
  (7, 'Obliques', 22),
  (8, 'Lower Back', 22),
  (9, 'Chest', 23),
  (10, 'Upper Back', 23),
  (11, 'Shoulders', 23),
  (12, 'Biceps', 24),
  (13, 'Triceps', 24),
  (14, 'Full Body', 25);

-- 17 common
INSERT INTO Environment (id, name, Category_id) VALUES
  (1, 'Gym', 17),
  (2, 'Home', 17),
  (3, 'Outdoors', 17);

-- Maps synced later are inserted without an id; start them at 1000, the ids the server gives them
UPDATE sqlite_sequence SET seq = 999 WHERE name IN ('Keywords', 'Equipment', 'Muscles', 'Environment');

-- Standard exercises: id = serverId, imageName = serverId, ownerId 0
INSERT INTO Exercise (id, serverId, ownerId, name, shortName, orderNumber, setup, instructions, comments, imageName) VALUES
  (1, 1, 0, 'Bodyweight Squat', 'Squat', 1,
   'Stand with your feet shoulder-width apart and your arms in front of you.',
   'Bend your knees and hips to lower until your thighs are level with the floor. Push through your heels to stand up.',
   'Keep your chest up and your knees in line with your toes.', '1'),
  (2, 2, 0, 'Push-Up', 'Push-Up', 2,
   'Start in a high plank with your hands under your shoulders.',
   'Lower your chest to just above the floor, then press back up until your arms are straight.',
   'Keep your body in a straight line from head to heels.', '2'),
  (3, 3, 0, 'Dumbbell Bench Press', 'DB Bench Press', 3,
   'Lie on a flat bench with a dumbbell in each hand above your chest.',
   'Lower the dumbbells to the sides of your chest, then press them back up.',
   'Keep your feet flat on the floor and your shoulders on the bench.', '3'),
  (4, 4, 0, 'Front Plank', 'Plank', 4,
   'Rest on your forearms and toes with your elbows under your shoulders.',
   'Brace your stomach and hold your body in a straight line for the set time.',
   'Do not let your hips sag or rise.', '4'),
  (5, 5, 0, 'Dumbbell Bent-Over Row', 'DB Row', 5,
   'Hold a dumbbell in each hand and hinge forward at the hips with a flat back.',
   'Pull the dumbbells toward your hips, squeeze your shoulder blades, then lower with control.',
   'Keep your neck in line with your back.', '5'),
  (6, 6, 0, 'Reverse Lunge', 'Lunge', 6,
   'Stand tall with your feet hip-width apart.',
   'Step back with one leg and lower until both knees bend to about 90 degrees. Push back to the start and switch sides.',
   'Keep your front knee over your ankle.', '6'),
  (7, 7, 0, 'Barbell Romanian Deadlift', 'RDL', 7,
   'Stand holding a barbell in front of your thighs with an overhand grip.',
   'Push your hips back and lower the bar along your legs until you feel a stretch, then drive your hips forward to stand.',
   'Keep a slight bend in your knees and your back flat.', '7'),
  (8, 8, 0, 'Cable Woodchop', 'Woodchop', 8,
   'Set a cable pulley high and stand side-on to the machine holding the handle with both hands.',
   'Pull the handle down and across your body to the opposite hip, turning through your trunk. Return slowly and switch sides.',
   'Move from your trunk, not your arms.', '8'),
  (9, 9, 0, 'Jumping Jacks', 'Jacks', 9,
   'Stand with your feet together and your arms by your sides.',
   'Jump your feet out while raising your arms overhead, then jump back to the start. Keep a steady pace.',
   'Land softly on the balls of your feet.', '9'),
  (10, 10, 0, 'Rowing Machine Intervals', 'Row Intervals', 10,
   'Sit on the rowing machine with your feet strapped in and hold the handle.',
   'Drive with your legs, lean back slightly and pull the handle to your ribs. Return in reverse order. Alternate hard and easy intervals.',
   'Legs, body, arms on the drive; arms, body, legs on the return.', '10'),
  (11, 11, 0, 'Band Pallof Press', 'Pallof Press', 11,
   'Anchor a resistance band at chest height and stand side-on holding it at your chest.',
   'Press the band straight out in front of you, hold for two seconds, then bring it back. Switch sides.',
   'Do not let the band turn your body.', '11'),
  (12, 12, 0, 'Kneeling Hip Flexor Stretch', 'Hip Flexor Stretch', 12,
   'Kneel on a mat with one foot forward and both knees bent to 90 degrees.',
   'Tuck your pelvis and shift your weight forward until you feel a stretch at the front of the back hip. Hold, then switch sides.',
   'Keep your upper body upright.', '12');

-- Link rows: Exercise_id is the local Exercise.id (= serverId here)
INSERT INTO Exercise_has_Environment (Exercise_id, Environment_id, Category_id) VALUES
  (1, 1, 17), (1, 2, 17), (1, 3, 17),
  (2, 1, 17), (2, 2, 17), (2, 3, 17),
  (3, 1, 17),
  (4, 1, 17), (4, 2, 17),
  (5, 1, 17), (5, 2, 17),
  (6, 1, 17), (6, 2, 17), (6, 3, 17),
  (7, 1, 17),
  (8, 1, 17),
  (9, 2, 17), (9, 3, 17),
  (10, 1, 17),
  (11, 1, 17), (11, 2, 17),
  (12, 1, 17), (12, 2, 17);

INSERT INTO Exercise_has_Equipment (Exercise_id, Equipment_id, Category_id) VALUES
  (1, 1, 14),
  (2, 1, 14),
  (3, 2, 14), (3, 6, 19),
  (4, 5, 17),
  (5, 2, 14),
  (6, 1, 14),
  (7, 3, 14),
  (8, 7, 18),
  (9, 1, 14),
  (10, 8, 18),
  (11, 4, 15),
  (12, 5, 17);

INSERT INTO Exercise_has_PrimaryMuscles (Exercise_id, Muscles_id, Category_id) VALUES
  (1, 1, 21), (1, 3, 21),
  (2, 9, 23),
  (3, 9, 23), (3, 13, 24),
  (4, 6, 22),
  (5, 10, 23), (5, 12, 24),
  (6, 1, 21), (6, 3, 21),
  (7, 2, 21), (7, 3, 21), (7, 8, 22),
  (8, 7, 22), (8, 11, 23),
  (9, 14, 25), (9, 5, 20),
  (10, 14, 25),
  (11, 6, 22), (11, 7, 22),
  (12, 4, 21);

INSERT INTO Exercise_has_SupportingMuscles (Exercise_id, Muscles_id, Category_id) VALUES
  (1, 2, 21),
  (2, 13, 24), (2, 11, 23),
  (3, 11, 23),
  (4, 8, 22), (4, 11, 23),
  (5, 11, 23),
  (6, 2, 21), (6, 5, 20),
  (7, 10, 23),
  (8, 6, 22),
  (9, 11, 23),
  (10, 10, 23), (10, 1, 21),
  (11, 11, 23),
  (12, 1, 21);

-- Free (291) only on exercises 1, 4 and 9
INSERT INTO Exercise_has_Keywords (Exercise_id, Keywords_id, Category_id) VALUES
  (1, 60, 10), (1, 65, 11), (1, 100, 12), (1, 240, 27), (1, 291, 29),
  (2, 60, 10), (2, 65, 11), (2, 102, 12), (2, 245, 27),
  (3, 60, 10), (3, 65, 11), (3, 102, 12),
  (4, 63, 10), (4, 65, 11), (4, 105, 12), (4, 246, 27), (4, 291, 29),
  (5, 61, 10), (5, 65, 11), (5, 103, 12),
  (6, 60, 10), (6, 65, 11), (6, 101, 12), (6, 242, 27), (6, 172, 1),
  (7, 61, 10), (7, 65, 11), (7, 104, 12),
  (8, 159, 10), (8, 65, 11), (8, 106, 12), (8, 243, 27), (8, 172, 1),
  (9, 185, 11), (9, 107, 12), (9, 291, 29),
  (10, 61, 10), (10, 185, 11), (10, 103, 12),
  (11, 160, 10), (11, 65, 11), (11, 102, 12), (11, 246, 27), (11, 172, 1),
  (12, 63, 10), (12, 186, 11), (12, 108, 12), (12, 241, 27), (12, 244, 27), (12, 172, 1);

-- Workout tag categories (TPWorkoutTag.TagCategory values)
INSERT INTO LibraryTagCategory (idLibraryTagCategory, description) VALUES
  (1, 'The main goal of the workout.'),
  (2, 'The training phase the workout belongs to.'),
  (3, 'Where you train and the equipment you need.'),
  (4, 'How many days a week the workout is done.'),
  (5, 'The experience level the workout is written for.'),
  (6, 'The body area or quality the workout trains.'),
  (7, 'About how many minutes the workout takes.'),
  (8, 'Other workout tags.'),
  (9, 'The style of the workout.');

-- Tags 17 and 18 are places, left out of the workout equipment filter
INSERT INTO LibraryTag (idLibraryTag, idLibraryTagCategory, name, description, ownerId, orderNumber) VALUES
  (16, 3, 'Gym', 'A gym with machines and free weights.', 0, 1),
  (17, 3, 'Home', 'Training at home.', 0, 2),
  (18, 3, 'Outdoors', 'Training outside.', 0, 3),
  (19, 3, 'No Equipment', 'Bodyweight only.', 0, 4),
  (20, 3, 'Dumbbells', 'A pair of dumbbells.', 0, 5),
  (21, 3, 'Resistance Bands', 'One or more resistance bands.', 0, 6),
  (27, 5, 'Beginner', 'New to training.', 0, 1),
  (28, 5, 'Novice', 'Some training experience.', 0, 2),
  (29, 5, 'Intermediate', 'Trains regularly.', 0, 3),
  (30, 5, 'Advanced', 'Years of steady training.', 0, 4),
  (40, 7, '15', 'About 15 minutes.', 0, 1),
  (41, 7, '30', 'About 30 minutes.', 0, 2),
  (42, 7, '45', 'About 45 minutes.', 0, 3),
  (43, 7, '60', 'About 60 minutes.', 0, 4),
  (48, 8, 'Free', 'Free workout.', 0, 1),
  (50, 9, 'Strength', 'Sets and reps with rest between.', 0, 1),
  (51, 9, 'Cardio', 'Continuous work to raise the heart rate.', 0, 2),
  (52, 9, 'Circuit', 'Exercises done back to back.', 0, 3),
  (53, 9, 'Mobility', 'Stretching and joint range work.', 0, 4);

COMMIT;

PRAGMA user_version = 10;
